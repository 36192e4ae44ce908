// Stand-in for Luban image compression (top.zibin:Luban, not on Maven Central): copies the picked image into the
// target dir (a file the filter rejects is reported as is); results come on the main looper.
package top.zibin.luban;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Luban {
    private String path;
    private String targetDir;
    private CompressionPredicate filter = p -> true;
    private OnCompressListener listener;

    public static Luban with(Context context) {
        return new Luban();
    }

    public Luban load(String path) {
        this.path = path;
        return this;
    }

    /**
     * Ignored here, while Luban returns files under this size uncompressed.
     */
    public Luban ignoreBy(int kb) {
        return this;
    }

    public Luban setTargetDir(String dir) {
        targetDir = dir;
        return this;
    }

    public Luban filter(CompressionPredicate filter) {
        this.filter = filter;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Copies the bytes unscaled on the calling thread, where Luban recompresses on a worker
     * thread. Only the callbacks go to the main looper.
     */
    public void launch() {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onStart());
        try {
            File source = new File(path);
            File result = source;
            if (filter.apply(path)) {
                File dir = new File(targetDir);
                dir.mkdirs();
                result = new File(dir, System.currentTimeMillis() + "_" + source.getName());
                Files.copy(source.toPath(), result.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            File done = result;
            main.post(() -> listener.onSuccess(done));
        } catch (Exception e) {
            main.post(() -> listener.onError(e));
        }
    }
}
