// Stand-in for OkGo (com.lzy.okgo), which no registry here serves: only the members this app calls.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Saves a download as destFileDir/destFileName; onSuccess gets the file on the main thread. */
public abstract class FileCallback {
    public final String destFileDir;
    public final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /**
     * This stub reads a plain stream; OkGo's convertResponse takes an OkHttp Response.
     */
    public File convertResponse(InputStream body) throws IOException {
        File file = new File(destFileDir, destFileName);
        file.getParentFile().mkdirs();
        Files.copy(body, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    public abstract void onSuccess(Response<File> response);
}
