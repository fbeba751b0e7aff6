/*
 * Downloads a URL to a file on a background thread and reports start, progress, cancel, error or
 * the saved file to a DownloadCallback through AsyncTask's main-thread hooks. The constructor
 * stores the target. download() then picks the file: a named file under savePath, or else a temp
 * file. It streams the body in 8 KB chunks while publishing progress, and records any failure in
 * the error field. deliverResult reads the outputFile and error that download() left behind to
 * choose between onError and onSuccess.
 */
package com.ixravex.app1.util;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import com.ixravex.app1.manager.RequestManager;
import com.ixravex.app1.parser.ApiException;

public class ImageDownloadTask extends AsyncTask<Void, Long, Void> {
  private DownloadCallback listener = null;
  private String url;
  private String savePath;
  private String fileName;
  /**
   * Failure set by download() and read in deliverResult; null means none was recorded.
   */
  private ApiException error = null;
  private File outputFile = null;
  private HttpGet request;
  /**
   * Set by onCancelled under a lock on this; the download loop reads it once per chunk.
   */
  private boolean cancelled;

  protected void onPreExecute() {
    if (listener != null) {
      listener.onStart();
    }
  }

  protected Void doInBackground(Void... params) {
    return download(params);
  }

  protected void onProgressUpdate(Long... values) {
    reportProgress(values);
  }

  protected void onPostExecute(Void result) {
    deliverResult(result);
  }

  @Override
  protected void onCancelled() {
    // A cancelled AsyncTask gets onCancelled in place of onPostExecute, so the listener sees
    // onCancel and never onError or onSuccess.
    if (listener != null) {
      listener.onCancel();
    }
    synchronized (this) {
      cancelled = true;

    }

  }

  public ImageDownloadTask(String url, String savePath, String fileName,
      DownloadCallback listener) {
    this.url = url;
    this.savePath = savePath;
    this.fileName = fileName;
    this.listener = listener;
    this.cancelled = false;
  }

  /**
   * The outcome is left in outputFile and error rather than returned; every path returns null.
   */
  private Void download(Void[] params) {
    if (savePath != null) {
      File dir = new File(savePath);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      // Checked after mkdirs because the path may be a plain file or creation may have failed.
      if (!dir.isDirectory()) {
        error = new ApiException("文件保存路径错误。");
        return null;
      }
      if (fileName == null) {
        // Without a name, the text after the last slash is used, e.g. a URL ending in /a/b.jpg
        // gives b.jpg; a URL with no slash is used whole.
        fileName = url.substring(url.lastIndexOf("/") + 1);
      }
      outputFile = new File(dir.getPath(), fileName);
      if (outputFile.exists()) {
        // An existing file with that name is removed before the request, even if the request later
        // fails.
        outputFile.delete();
      }
    } else {
      try {
        // With no save path, the URL's hash code is the temp file prefix, and the null suffix
        // gives the default temp suffix.
        outputFile = File.createTempFile(url.hashCode() + "", null);
      } catch (IOException e) {
        error = new ApiException("创建临时文件失败。");
        return null;
      }
    }

    request = new HttpGet(url);

    try {
      // Uses the shared client from RequestManager; any exception in the request, stream or file
      // write lands in the outer catch.
      HttpResponse response = RequestManager.getInstance().getHttpClient().execute(request);
      HttpEntity httpEntity = response.getEntity();
      long contentLength = httpEntity.getContentLength();
      InputStream is = httpEntity.getContent();
      BufferedOutputStream bos = null;

      try {
        // An error status's body is a page, not the file.
        if (response.getStatusLine().getStatusCode() != 200) {
          error = new ApiException("错误的下载路径。");
          return null;
        }
        bos = new BufferedOutputStream(new FileOutputStream(outputFile));
        long downloaded = 0;
        byte[] buffer = new byte[8192];
        while (true) {
          // Checked once per 8 KB chunk, so a cancel leaves a short file that is deleted below.
          // cancel() sets isCancelled() at once; onCancelled runs only after this returns.
          if (this.cancelled == true || isCancelled()) {
            break;
          }
            int read = is.read(buffer, 0, 8192);
            if (read == -1) {
                break;
            }
          downloaded += read;
          // Both values reach onProgressUpdate as Long; the total is negative when the server sent
          // no length.
          this.publishProgress(downloaded, contentLength);
          bos.write(buffer, 0, read);
        }
        bos.flush();
        // Removes a short or cancelled download and reports it as failed. A negative length
        // means the server sent none, so the whole body was read.
        if ((contentLength >= 0 && contentLength != downloaded || isCancelled()) && outputFile.exists()) {
          outputFile.delete();
          error = new ApiException("下载文件失败。");
        }
      } finally {
        is.close();
        if (bos != null) {
          bos.close();
        }
      }
    } catch (Exception e) {
      // Request, stream and write failures all end here and are reported with the same message.
      error = new ApiException("错误的下载路径。");
      return null;
    }

    return null;
  }

  /**
   * values[0] is the bytes so far and values[1] the content length, in the order download()
   * publishes them.
   */
  private void reportProgress(Long[] values) {
    if (listener != null) {
      listener.onProgress(values[0], values[1]);
    }
  }

  /**
   * Runs on the main thread after a normal finish; a null outputFile with no recorded error is
   * turned into an error too.
   */
  private void deliverResult(Void result) {
    System.out.println("----onPostExecute---");
    if (listener != null) {
      if (outputFile == null && error == null) {
        error = new ApiException("下载文件失败。");
      }
      if (error != null) {
        listener.onError(error);
      } else {
        listener.onSuccess(outputFile);
      }
    }
  }

  /**
   * Listener for the task's life cycle; each call comes from one of AsyncTask's main-thread
   * callbacks.
   */
  public static interface DownloadCallback {
    public abstract void onStart();

    public abstract void onProgress(long progress, long total);

    // Callback result:
    public abstract void onError(ApiException e);

    public abstract void onSuccess(File file);

    public void onCancel();
  }
}
