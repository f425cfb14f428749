/*
 * Uploads one byte range of a local file as a multipart POST and reports the outcome through the
 * part model's callbacks. The constructor takes the part index, the common part size and the
 * cookie. run builds the form fields, and formUpload sends them followed by the file range written
 * by writeFileParams, then reads the reply. run maps resultCode and the datas flags onto success
 * or failure callbacks. Part i starts at byte block*i, and the last part (index threadNum-1) takes
 * everything up to the end of the file.
 */
package com.product.yiqianzhuang.MaterialUpload;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 文件分包上传任务
 */
public class CustomerFilePartUploadTask extends UpLoadRunnable {

    private CustomerFilePartModel filePartModel;// 分包model
    private String cookie;// cookie
    private int threadId;// 分包ID
    private URL upLoadUrl;//上传地址
    /**
     * Size of every part except the last, computed by the splitter as the file size divided by the
     * part count, rounded up.
     */
    private long block;//分包大小
    /**
     * Bytes of this part written so far; the copy loop stops when it reaches block, and a failed
     * request sets it to -1.
     */
    private long upLength = 0;//已经上传的文件大小
    /**
     * Separates the fields of the multipart body.
     */
    private final String BOUNDARY = "---------------------------7da2137580612";

    /**
     * initUrl runs in the constructor, so filePartModel must already hold its name, create time,
     * counts and upload path.
     */
    public CustomerFilePartUploadTask(int threadId, long block, String cookie,
                                      CustomerFilePartModel filePartModel) {
        this.block = block;
        this.threadId = threadId;
        this.cookie = cookie;
        this.filePartModel = filePartModel;
        initUrl(threadId);
    }


    /**
     * 初始化url
     *
     * @param threadId 分包ID
     */
    private void initUrl(int threadId) {
        try {
            StringBuffer paramsBuffer = new StringBuffer();
            paramsBuffer.append("packageNo=" + threadId + "&");
            paramsBuffer.append("fileName=" + Uri.encode(filePartModel.getUploadName(), "UTF-8") + "&");
            paramsBuffer.append("queueTime=" + filePartModel.getCreateTime() + "&");
            paramsBuffer.append("packageCount=" + filePartModel.getThreadNum() + "&");
            paramsBuffer.append("customerId=" + filePartModel.getCustomerId() + "&");
            paramsBuffer.append("source=2&");
            paramsBuffer.append("fileSize=" + filePartModel.getFileSize() + "&");
            paramsBuffer.append("fileType=" + filePartModel.getFileType() + "&");


            // The last part's size is the remainder: with fileSize 10 and 3 parts, block is 4, so
            // part 2 gets 10 - 4*2 = 2 bytes.
            if (threadId == filePartModel.getThreadNum() - 1) {
                paramsBuffer.append("packageSize=" + (filePartModel.getFileSize() - (block * threadId)));
            } else {
                paramsBuffer.append("packageSize=" + block);
            }
            // On a malformed path the exception is only printed and upLoadUrl stays null.
            upLoadUrl = new URL(filePartModel.getUpLoadPath() + "?" +paramsBuffer.toString());
            System.out.println(upLoadUrl.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Log.i("上传分包","上传分包");
        // The same fields as in initUrl, sent as form data; the + "" makes each value a string, so
        // a null name or id goes out as the text null.
        Map<String, String> textMap = new HashMap<String, String>();
        textMap.put("packageNo", threadId + "");
        textMap.put("fileName", filePartModel.getUploadName()+ "");
        textMap.put("customerId", filePartModel.getCustomerId()+ "");
        textMap.put("queueTime", filePartModel.getCreateTime() + "");
        textMap.put("packageCount", filePartModel.getThreadNum() + "");
        textMap.put("source", "2");
        textMap.put("fileSize", filePartModel.getFileSize() + "");
        textMap.put("fileType", filePartModel.getFileType() + "");
        if (threadId == filePartModel.getThreadNum() - 1) {
            textMap.put("packageSize", (filePartModel.getFileSize() - (block * threadId)) + "");
        } else {
            textMap.put("packageSize", block + "");
        }

        // formUpload returns an empty string after a network error, which makes the JSONObject
        // constructor throw and lands in the catch below.
        String result = formUpload(filePartModel.getUpLoadPath(), textMap);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt gives 0 when resultCode is missing or not numeric, so such a reply takes the
            // success branch and then depends on datas.
            int requestCode = jsonObject.optInt("resultCode");
            print(result);
            switch (requestCode) {
                case 0:

                    // If datas is missing this is null and the next line throws, which the catch
                    // turns into a part failure.
                    JSONObject dataJsonObject =  jsonObject.optJSONObject("datas");
                    if (dataJsonObject.optString("subKit").equals("YES")) {
                        filePartModel.onUpPartLoadSucess(threadId);
                    } else {
                        filePartModel.onUpPartLoadFail(threadId);
                    }
                    // Checked apart from subKit, so a single reply can report both this part's
                    // result and completion of the whole file.
                    if (dataJsonObject.optString("fullKit").equals("YES")) {
                        filePartModel.onUpLoadSucess();
                    }
                    break;
                // Code 399 marks the part failed; any other code triggers no callback.
                case 399:
                    filePartModel.onUpPartLoadFail(threadId);
                default:
                    break;
            }

        } catch (Exception e) {
            Log.i("上传失败", e.getMessage() + "");
            filePartModel.onUpPartLoadFail(threadId);

        }

    }



    /**
     * 以表单形式上传分包参数及分包数据
     *
     * @param urlStr 上传地址
     * @param textMap 表单参数
     * @return 服务器返回内容
     */
    private String formUpload(String urlStr, Map<String, String> textMap) {

        HttpURLConnection conn = null;

        String res = "";
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // The connection may take 5 s to open and each read may wait up to 30 s.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("User-Agent", "Android_eqianzhuang");
            // This boundary must match the delimiters written into the body below.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            conn.setRequestProperty("Cookie", cookie);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());

            // text
            if (textMap != null) {
                StringBuffer strBuf = new StringBuffer();
                Iterator<Map.Entry<String, String>> iter = textMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String inputName = entry.getKey();
                    String inputValue = entry.getValue();
                    if (inputValue == null) {
                        continue;
                    }
                    strBuf.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
                    strBuf.append("Content-Disposition: form-data; name=\"" + inputName + "\"\r\n\r\n");
                    strBuf.append(inputValue);
                }
                out.write(strBuf.toString().getBytes());
            }

            // file
            writeFileParams(out);
            //  结尾
            byte[] endData = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
            out.write(endData);
            out.flush();
            out.close();


            // 读取返回
            StringBuffer strBuf = new StringBuffer();
            // The whole reply is read line by line and handed back to run for JSON parsing.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                strBuf.append(line).append("\n");
            }
            res = strBuf.toString();
            reader.close();

        } catch (Exception e) {
            Log.e("上传失败", e.getMessage() + "");
            // Marks the part failed and reports it here; the method then returns the empty string.
            upLength = -1;
            filePartModel.onUpPartLoadFail(this.threadId);
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return res;
    }


    /**
     * Configures a chunked POST with a Range header for this part: with block 4, part 1 asks for
     * bytes=4-7.
     */
    private void initConnection(HttpURLConnection conn) throws Exception {


        conn.setDoOutput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(60 * 1000);
        //设置传送方式
        conn.setRequestMethod("POST");
        conn.setChunkedStreamingMode(1024);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        conn.setRequestProperty("Cookie", cookie);






        long startPos = block * (threadId);// 开始位置
        long endPos = block * (threadId + 1) - 1;// 结束位置
        conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);// 设置获取实体数据的范围


    }

    /**
     * Writes the closing delimiter and closes dos, so nothing can be written after it.
     */
    private void paramsEnd(DataOutputStream dos) throws Exception {


        dos.writeBytes("--" + BOUNDARY + "--\r\n");
        dos.writeBytes("\r\n");
        dos.flush();
        dos.close();
    }

    /**
     * Writes the file part header with the local file's name, then copies this part's byte range
     * into dos. An IOException is only printed, and formUpload still goes on to write the closing
     * delimiter.
     */
    private void writeFileParams(DataOutputStream dos) {

        try {
            File upLoadFile = new File(filePartModel.getLocalPath());
            dos.writeBytes("\r\n" + "--" + BOUNDARY + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; " + "name=\"" + "Filedata" + "\";  fileName=\"" + upLoadFile.getName() + "\"\r\n");
            dos.writeBytes("Content-Type: application/octet-stream\r\n");
            dos.writeBytes("\r\n");
            byte[] buffer = new byte[1024];
            RandomAccessFile threadfile = new RandomAccessFile(upLoadFile, "r");
            // Moves to the part's first byte: with block 4, part 2 starts at byte 8.
            threadfile.seek(block * threadId);
            // A part smaller than the buffer reads no more than its own bytes.
            int length = (int) Math.min(1024, block);
            //判断是否为最后一个线程
            if (threadId == filePartModel.getThreadNum() - 1 && getState()) {
                while (true) {
                    int len = threadfile.read(buffer);
                    if (len != -1) {
                        dos.write(buffer, 0, len);
                        upLength += len;
                        filePartModel.onUpLoadSize(threadId, len);
                    } else {
                        break;
                    }

                }
            } else {
                int len;
                // Other parts stop once upLength reaches block or the state turns false; the read
                // runs before those checks, so the bytes of that final read are not written.
                while ((len = threadfile.read(buffer, 0, length)) != -1 && upLength < block && getState()) {
                    dos.write(buffer, 0, len);
                    upLength += len;
                    // Shrinks the next read to what is left: with block 2500, two reads of 1024
                    // leave 452, so the third asks for 452 and the part ends at exactly 2500
                    // bytes.
                    if (block - upLength < 1024 && block > upLength) {
                        length = (int) (block - upLength);
                    }
                    filePartModel.onUpLoadSize(threadId, len);
                }
            }

            threadfile.close();
        } catch (IOException e) {
            System.err.println(e.getMessage() + "=========");
        }
    }


    /**
     * Reads the stream as UTF-8 and joins the lines without separators, closing both reader and
     * stream whatever happens.
     */
    private String getResult(InputStream inputStream) {
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            for (String s = reader.readLine(); s != null; s = reader
                    .readLine()) {
                buffer.append(s);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {

            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();

            }
        }

        return buffer.toString();
    }



    private void print(String msg) {
        Log.i("FileUpLoadTask", msg);
    }

}
