/*
 * Implements the loader with plain HttpURLConnection: an upload streams a local video file in a
 * PUT whose headers carry the token and a Base64 JSON description, and a download GETs a URL into
 * a file in the given directory. upload and download run on AsyncTask background threads, while
 * uploadSyn runs the same uploadVideo on the caller's thread and also returns its result. Both
 * transfers report whole-percent progress, record request and response data in a TrafficStatistics
 * object, and end by calling onSuccess or onFailure on the callback when it is non-null.
 */
package com.sankuai.xm.video;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.sankuai.xm.base.util.IOUtils;
import com.sankuai.xm.monitor.elephant.TrafficStatisticsContext;
import com.sankuai.xm.recorder.VideoLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoLoader implements IVideoLoader {
    private String UPLOAD_URL = "http://video-upload.example/1/mv/upload.json";

    @Override
    public void upload(String token, String path, long dur, long bitRate, int width, int height, UploadCallback callback) {
        // The numbers become strings because the task takes String varargs, and positions 0 to 5
        // must match the order in which doInBackground passes them to uploadVideo.
        new UploadVideoTask(callback).execute(token, path, String.valueOf(dur), String.valueOf(bitRate), String.valueOf(width), String.valueOf(height));
    }

    @Override
    public UploadVideoResult uploadSyn(String token, String path, long dur, long bitRate, int width, int height, UploadCallback callback) {
        // No thread switch happens here, so the callback methods run on the calling thread before
        // the result is returned.
        return uploadVideo(token, path, String.valueOf(dur), String.valueOf(bitRate), String.valueOf(width), String.valueOf(height), callback);
    }

    @Override
    public void download(String videoUrl, String path, DownloadCallback callback) {
        DownloadVideoTask task = new DownloadVideoTask(callback);
        // Parameter order matters: index 0 is the URL and index 1 the target directory.
        task.execute(videoUrl, path);
    }

    /**
     * 上传视频的异步任务
     */
    private class UploadVideoTask extends AsyncTask<String, Integer, Boolean> {
        private UploadCallback callback;

        UploadVideoTask(UploadCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The return value is ignored; the outcome reaches the caller only through the
            // callback, which uploadVideo calls on this background thread, so UI work in it has to
            // be posted to the main thread.
            uploadVideo(params[0], params[1], params[2], params[3], params[4], params[5], callback);
            return true;
        }
    }

    /**
     * 下载网络视频的异步任务
     */
    private class DownloadVideoTask extends AsyncTask<String, Integer, Boolean> {
        private DownloadCallback callback;

        DownloadVideoTask(DownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // These defaults are what gets reported when the transfer ends without a specific
            // error, such as a body shorter than expected.
            String desc = "小视频下载失败";
            int res = VideoRes.RES_FAIL;
            String path = params[1] + params[0].substring(params[0].lastIndexOf('/')) + ".mp4";

            HttpURLConnection connection = null;
            BufferedInputStream inputStream = null;
            OutputStream outputStream = null;
            // Created before connecting so the URL and request headers can be recorded, while
            // endTraffic is reached only after the whole body has been read.
            TrafficStatisticsContext.TrafficStatistics trafficStatistics = TrafficStatisticsContext.TrafficStatistics.create();
            try {
                connection = (HttpURLConnection) new URL(params[0]).openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Charset", "UTF-8");
                trafficStatistics.setURL(connection.getURL()).setRequestHeader(connection.getRequestProperties());

                connection.connect();

                // The expected total size, used both for the percent and for the completeness
                // check after the loop.
                int fileLen = connection.getContentLength();
                inputStream = new BufferedInputStream(connection.getInputStream());
                File file = new File(path);
                // Creates the directory when it is missing; if that fails, failure is reported and
                // the early return still passes through finally, which closes the stream and
                // disconnects.
                if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                    desc = "创建文件夹失败";
                    if (callback != null) {
                        callback.onFailure(res, desc);
                    }
                    VideoLog.e("VideoLoader.DownloadVideoTask,downloadFailure,res=" + res + ",msg=" + desc);
                    return false;
                }

                outputStream = new FileOutputStream(file);
                int len = 0;
                byte[] buf = new byte[1024];
                int lastPercent = 0;
                int size;
                while ((size = inputStream.read(buf)) != -1) {
                    len += size;
                    outputStream.write(buf, 0, size);
                    // Multiplying by 100L in long arithmetic avoids int overflow on large files;
                    // for example 512000 of 1024000 bytes gives 50.
                    int percent = (int) (len * 100L / fileLen);
                    // Progress fires only when the whole percent rises, so there are at most 100
                    // progress calls however small the reads are.
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        if (callback != null) {
                            callback.onProgress(percent);
                        }
                    }
                }
                // Closed before the length check so the file is fully written before onSuccess
                // hands out its path; the second close in finally is quiet.
                inputStream.close();
                outputStream.close();
                trafficStatistics.setResponseHeader(connection.getHeaderFields()).setResponseBodyLength(len).endTraffic();
                // When fewer bytes arrived than announced, control falls through to the failure
                // report with the default message.
                if (len == fileLen) {
                    if (callback != null) {
                        callback.onSuccess(VideoRes.RES_SUCCESS, path);
                    }
                    return true;
                }
            } catch (MalformedURLException e) {
                VideoLog.e(e.getMessage());
                desc = "下载异常";
            } catch (IOException e) {
                VideoLog.e(e.getMessage());
                desc = "本地保存失败";
            } finally {
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(outputStream);
                if (connection != null) {
                    connection.disconnect();
                }
            }
            VideoLog.e("VideoLoader.DownloadVideoTask,downloadFailure,res=" + res + ",msg=" + desc);
            if (callback != null) {
                callback.onFailure(res, desc);
            }
            return false;
        }
    }

    /**
     * Reads the stream to its end into memory and decodes it with the platform default charset; a
     * read error is printed and whatever was read so far is returned, so the result is never null.
     */
    private String dealResponseResult(InputStream inputStream) {
        String resultData;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }


    /**
     * 上传录制小视频
     */
    private UploadVideoResult uploadVideo(String token, String path, String dur, String bitRate, String width, String height, UploadCallback callback) {
        // Kept when the server gives no message or an exception interrupts the upload; res is
        // later replaced by the server's rescode if one is parsed.
        String msg = "小视频上传失败";
        int res = VideoRes.RES_FAIL;
        JSONObject object = new JSONObject();
        HttpURLConnection httpURLConnection = null;
        BufferedOutputStream bufferedOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        TrafficStatisticsContext.TrafficStatistics trafficStatistics = TrafficStatisticsContext.TrafficStatistics.create();
        try {
            object.put("path", path);
            object.put("duration", Long.valueOf(dur));
            object.put("bitRate", Long.valueOf(bitRate));
            object.put("width", Integer.valueOf(width));
            object.put("height", Integer.valueOf(height));
            // NO_WRAP keeps the Base64 text on one line, which a header value needs.
            String mvinfo = Base64.encodeToString(object.toString().getBytes(), Base64.NO_WRAP);
            File file = new File(path);
            // The size is taken from the file at this moment, and the send loop stops once this
            // many bytes have been written.
            long size = file.length();
            httpURLConnection = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Content-Type", "video/mpeg");
            httpURLConnection.setRequestProperty("mvinfo", mvinfo);
            httpURLConnection.setRequestProperty("Content-length", String.valueOf(size));
            httpURLConnection.setRequestProperty("token", token);
            httpURLConnection.setRequestMethod("PUT");
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setDoOutput(true);

            // setFixedLengthStreamingMode with a long argument exists only from API 19; older
            // devices stream in chunks, where 0 asks for the default chunk size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                httpURLConnection.setFixedLengthStreamingMode(size);
            } else {
                httpURLConnection.setChunkedStreamingMode(0);
            }

            // Headers are captured before getOutputStream connects, because reading request
            // properties on a connected HttpURLConnection throws IllegalStateException.
            trafficStatistics.setURL(httpURLConnection.getURL()).setRequestHeader(httpURLConnection.getRequestProperties());
            bufferedOutputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
            bufferedInputStream = new BufferedInputStream(new FileInputStream(path));
            byte[] bytes = new byte[1024];

            int read;
            int lastPercent = 0;
            long totalReadSize = 0;
            // The break below stops at exactly the measured size, so bytes appended to the file
            // afterwards are not written beyond the declared fixed length.
            while ((read = bufferedInputStream.read(bytes, 0, 1024)) > 0) {
                bufferedOutputStream.write(bytes, 0, read);
                totalReadSize += read;
                // Long arithmetic again; for example 307200 of 1228800 bytes sent gives 25.
                int percent = (int) (100 * totalReadSize / size);
                if (percent > lastPercent) {
                    lastPercent = percent;
                    if (callback != null) {
                        callback.onProgress(percent);
                    }
                }
                if (totalReadSize == size) {
                    break;
                }
            }
            bufferedOutputStream.flush();
            bufferedInputStream.close();
            bufferedOutputStream.close();
            trafficStatistics.setRequestBodyLength(totalReadSize);
            // Getting the input stream completes the request and reads the response; HTTP error
            // statuses make it throw an IOException, which lands in the IO handler.
            String result = dealResponseResult(httpURLConnection.getInputStream());
            // The response length is counted in characters of the decoded string, not in bytes.
            trafficStatistics.setResponseHeader(httpURLConnection.getHeaderFields()).setResponseBodyLength(result != null ? result.length() : 0L).endTraffic();
            if (result != null) {
                JSONObject obj = new JSONObject(result);
                // The server's own code becomes res, so a non-success rescode is what the failure
                // callback and result carry instead of RES_FAIL.
                res = obj.getInt("rescode");
                if (res == VideoRes.RES_SUCCESS) {
                    // getJSONObject and getString throw JSONException when a key is missing, which
                    // is reported with the server JSON message.
                    JSONObject dataObj = obj.getJSONObject("data");
                    if (dataObj != null) {
                        String videoUrl = dataObj.getString("videoUrl");
                        String thumbUrl = dataObj.getString("staticPicUrl");
                        if (callback != null) {
                            callback.onSuccess(res, videoUrl, thumbUrl);
                        }
                        return new UploadVideoResult(videoUrl, thumbUrl);
                    }
                } else {
                    JSONObject dataObj = obj.getJSONObject("data");
                    if (dataObj != null) {
                        // The server's message replaces the default failure text.
                        msg = dataObj.getString("message");
                    }
                }
            }
        } catch (IOException e) {
            msg = "小视频上传失败 IO异常";
            VideoLog.e(e.toString());
        } catch (JSONException e) {
            msg = "小视频上传失败 服务器JSON异常";
            VideoLog.e(e.toString());
        } catch (Exception e) {
            msg = "小视频上传失败";
            VideoLog.e(e.toString());
        } finally {
            IOUtils.closeQuietly(bufferedInputStream);
            IOUtils.closeQuietly(bufferedOutputStream);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        // Reached on every path that did not return a success result, including a success rescode
        // whose data could not be read.
        VideoLog.e("VideoLoader.UploadVideoTask,uploadFailure,res=" + res + ",msg=" + msg);
        if (callback != null) {
            callback.onFailure(res, msg);
        }
        return new UploadVideoResult(res, msg);
    }
}
