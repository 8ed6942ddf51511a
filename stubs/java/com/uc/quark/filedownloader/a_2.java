// Stand-in for the download library's task view (outside code that cannot be had): what the
// snapshot flow reads of a task, as the library names it. Setters return the view itself.
package com.uc.quark.filedownloader;

import java.util.Map;

public interface a_2 {
    a_2 a(int value);
    a_2 a(long value);
    a_2 a(String value);
    a_2 a(String name, String value);
    a_2 a(j listener);
    a_2 a(Object tag);
    a_2 a(Map<String, String> headers);
    a_2 a(boolean value);
    boolean a();
    int b();
    a_2 b(int value);
    a_2 b(String value);
    a_2 b(boolean value);
    a_2 c(int value);
    boolean c();
    int d();
    a_2 d(int value);
    String e();
    int f();
    int g();
    String h();
    boolean i();
    String j();
    String k();
    j l();
    int m();
    long n();
    int o();
    long p();
    long q();
    byte r();
    boolean s();
    boolean u();
    Object v();
    int w();
    int x();
    boolean y();
    boolean z();
    boolean A();
    String B();
    int C();
    int D();
    long E();
    Throwable t();
}
