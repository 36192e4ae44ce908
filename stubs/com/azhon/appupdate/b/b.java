// Stand-in for the AppUpdate library's download listener (its artifact can't be had here), under
// the short names the app overrides.
package com.azhon.appupdate.b;

import java.io.File;

public interface b {

    void start();

    void g2(int total, int current);

    void S(File apk);

    void cancel();

    void q(Exception e);
}
