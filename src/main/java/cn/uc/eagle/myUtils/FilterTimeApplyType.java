/*
 * Selects milliseconds or frame count as the unit for timing filter parameters, with int codes 0
 * and 1.
 */
package cn.uc.eagle.myUtils;

/***
 *
 * 设置滤镜的方式，  按毫秒  或者  帧数   来设置滤镜的参数
 *
 */
public enum FilterTimeApplyType {

    FilterTimeBy_MS(0),
    FilterTimeBy_FrameCount(1),
    ;


    private final int number;

    FilterTimeApplyType(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
