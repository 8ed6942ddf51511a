// Stand-in for the download library's listener type (outside code that cannot be had); the
// project names it only as a type.
package com.uc.quark.filedownloader;

public interface j {
}
