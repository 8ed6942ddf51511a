/*
 * Wraps a native renderer that combines input videos with filters, stickers, a GIF, background
 * music and speed or time effects, and writes the result to an output file. The constructor
 * creates the native object and a Handler bound to the main looper. Each public method forwards to
 * native code only while the stored native address is nonzero. Native code reports progress and
 * completion through nativeCallback, which posts to that Handler, so OnProgressCallback always
 * runs on the main thread.
 */
package cn.uc.eagle.nativePort;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.uc.eagle.myUtils.FilterTimeApplyType;

import java.lang.ref.WeakReference;

public class OffscreenRender2File {

	/*
	 * 枚举类型的值需要和 Native层一致
	 */
	private static final int MSG_PROGRESS = 2;//接收进度消息
	/**
	 * Any other message code falls through the switch in handleMessage and is ignored.
	 */
	private static final int MSG_FINISH = 3;//接收结束消息

	/*
	 * 保存Handler,用于处理Native层回调回来的消息
	 */
	private CallbackHandler m_callbackHandler;

	/*
	 * Native层的方法通过消息队列调用到这里
	 */
	private void nativeCallback(int msg, int param1, int param2, Object msgData) {
		// Sending through the handler moves delivery from whatever thread native code calls on to
		// the main thread; msgData travels as the message obj, but handleMessage never reads it.
		m_callbackHandler.sendMessage(m_callbackHandler.obtainMessage(msg,
				param1, param2, msgData));
	}


	/**
	 * Address of the native renderer; zero means there is none, either because creation returned 0
	 * or because release ran.
	 */
	protected long mNativeAddress;
	public OffscreenRender2File() {
		mNativeAddress = nativeCreateRenderer();
		Looper looper = Looper.getMainLooper();
		m_callbackHandler = new CallbackHandler(this,looper);
	}

	public boolean init(int videoWidth, int videoHeight, int encodeWidth,
			int encodeHeight) {
		// Without a native object, init reports failure instead of calling into native code.
		if (mNativeAddress != 0) {
			return nativeInit(mNativeAddress, videoWidth, videoHeight,
					encodeWidth, encodeHeight);
		} else {
			return false;
		}
	}

	protected native long nativeCreateRenderer();

	protected native boolean nativeInit(long nativePtr, int videoWidth, int videoHeight,
			int encodeWidth, int encodeHeight);

	public void addCameraFace(boolean isFront, double cx, double cy) {
		if (mNativeAddress != 0) {
			nativeAddCameraFace(mNativeAddress, isFront, cx, cy);
		}
	}

	public void addFilterwidthconfig(String filterUrl, double start, double end,
			FilterTimeApplyType timeApplyType) {
		if (mNativeAddress != 0) {
			nativeAddFilterWithConfig(mNativeAddress, filterUrl, start, end,
					timeApplyType.getNumber());
		}
	}

	public void setSticker(String lookupPicUrl, int mixmode, int moviestart,
			float speed, double overlaenddata, double duration) {
		if (mNativeAddress != 0) {
			nativeSetBackgroundVideo(mNativeAddress, lookupPicUrl, mixmode, moviestart,
					speed, overlaenddata, duration);

		}
	}

	public void release() {
		if (mNativeAddress != 0) {
			nativeRelease(mNativeAddress);
			// Zeroing the address makes a second release a no-op and turns every later call on
			// this instance into a no-op or a false result.
			mNativeAddress = 0;
		}
	}

	public void setVideoRecordSpeed(float speed) {
		if (mNativeAddress != 0) {

			nativeSetVideoRecordSpeed(mNativeAddress, speed);
		}
	}

	public void setGIFMix(String gifPath) {
		if (mNativeAddress != 0) {

			nativeSetGIFMix(mNativeAddress, gifPath);
		}
	}

	public void setBackgroundMp3(final String mp3path, double start,
			double duration) {
		if (mNativeAddress != 0) {
			// This resolves to the private native overload of the same name, which differs by its
			// leading long address parameter.
			setBackgroundMp3(mNativeAddress,mp3path, start, duration);
		}
	}
	public void setBackgroundMp3(final String mp3path) {
		setBackgroundMp3(mp3path, 0, 0);
	}

	public boolean process(String[] videoPaths, final String outputPath) {
		if (mNativeAddress != 0) {
			// Returns the native result, or false once the renderer has been released.
			return nativeProcess(mNativeAddress, videoPaths, outputPath);
		} else {
			return false;
		}
	}

	public void setMp3MixParm(float mp3volume, float videoVolume) {
		if (mNativeAddress != 0) {

			nativeSetMp3MixParm(mNativeAddress, mp3volume, videoVolume);
		}
	}

    public void setMusicVolumeFactor(float volume) {
        if (mNativeAddress != 0) {
            nativeSetMusicVolumeFactor(mNativeAddress, volume);
        }
    }

	public void intercept() {
		if (mNativeAddress != 0) {

			nativeIntercept(mNativeAddress);
		}
	}

	public void setTimeEffect(String timeEffectname, int playNumber) {
		if (mNativeAddress != 0) {

			nativeSetTimeEffect(mNativeAddress, timeEffectname, playNumber);
		}
	}

	public void setVideoSpeed(float speed) {
		if (mNativeAddress != 0) {
			nativeSetVideoSpeed(mNativeAddress, speed);
		}
	}
	/**
	 * 是否关闭环绕
	 */
	public void turnOffAudioArround(boolean isClose){
		if (mNativeAddress != 0){
			nativeTurnOffAudioArround(mNativeAddress,isClose);
		}
	}

	protected native void nativeAddCameraFace(long nativePtr,boolean isFront, double cx,
			double cy);

	protected native void nativeAddFilterWithConfig(long nativePtr, String filterPath,
			double start, double end, int filterTimeType);

	protected native void nativeRelease(long nativePtr);

	private native void nativeSetBackgroundVideo(long nativePtr, String lookupPicPath,
			int mixmode, int moviestart, float speed, double overlaenddata,
			double duration);

	private native boolean nativeSetVideoRecordSpeed(long nativePtr, float speed);

	private native boolean nativeSetGIFMix(long nativePtr, String gifPath);

	private native void setBackgroundMp3(long nativePtr, String mp3path, double start,
			double duration);

	private native boolean nativeProcess(long nativePtr, String[] videoPaths, final String outputPath);

	private native void nativeSetMp3MixParm(long nativePtr, float mp3volume, float videoVolume);

    private native void nativeSetMusicVolumeFactor(long nativeAddress, float volume);

	private native void nativeIntercept(long nativeAddress);

	private native void nativeSetTimeEffect(long nativeAddress, String timeEffectname,
			int playNumber);

	private native void nativeSetVideoSpeed(long nativeAddress, float speed);

	private native void nativeTurnOffAudioArround(long nativeAddress,boolean isClose);

	private OnProgressCallback progressCallback;

	/**
	 * The field is read on the main thread each time a message arrives; setting it to null
	 * silences progress and finish reports.
	 */
	public void setProgressCallback(OnProgressCallback progressCallback) {
		this.progressCallback = progressCallback;
	}

	public static interface OnProgressCallback {

		void onProgress(float progress);

		void onFinish(boolean isOk);

	}

	static class CallbackHandler extends Handler {
		/**
		 * A weak reference means messages still queued on the main looper do not keep the renderer
		 * alive.
		 */
		private WeakReference<OffscreenRender2File> m_renderer = null;

		public CallbackHandler(OffscreenRender2File render,Looper looper) {
			super(looper);
			m_renderer = new WeakReference<OffscreenRender2File>(render);
		}

		@Override
		public void handleMessage(Message msg) {
			OffscreenRender2File render = m_renderer.get();
			// If the renderer has been garbage-collected, queued progress and finish messages are
			// dropped silently.
			if (render == null) {
				return;
			}
			int imsg = msg.what;
			int param1 = msg.arg1;
			int param2 = msg.arg2;

			switch (imsg) {
				case MSG_PROGRESS:
					if(render.progressCallback != null){
						float f = 0;
						// Progress is param1 divided by param2, for example 30 and 120 give 0.25;
						// when param2 is zero or negative, 0 is reported to avoid dividing by
						// zero.
						if(param2 > 0){
							f = 1.0f * param1 / param2;
						}
						render.progressCallback.onProgress(f);
					}
				break;

				case MSG_FINISH:
					if(render.progressCallback != null){
						// Success is reported only when param1 equals exactly 1; any other value,
						// including 0 or 2, reports false.
						render.progressCallback.onFinish(param1 == 1);
					}
				break;
			}
		}
	};

}
