/*
 * Part of the stand-in backend (see StubServer): the order process steps and the web page uploads.
 * (The process screen names no path: its steps are fixed in the app and the current step comes
 * from the order detail screen.)
 */
package stubserver;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

class ProcessPaths {

    static void register(StubServer server) throws Exception {
        File dir = Files.createTempDirectory("stub-server-web-files").toFile();

        // 网页中上传客户的文件：文件在字段Filedata中，存下并记为该客户的文件（customerFile），
        // 带上网页给的种类(fileType、imageType、ocrType)
        server.put("/do/customer/fileAll/file-upload-web", call -> {
            call.requireUser();
            byte[] data = call.files.get("Filedata");
            if (data == null || data.length == 0) {
                throw new StubServer.Refused(1, "请选择要上传的文件");
            }
            long customerId = call.number("customerId");
            String fileName = new File(call.param("fileName")).getName();
            if (fileName.isEmpty()) {
                throw new StubServer.Refused(1, "参数错误：fileName");
            }
            long id = server.newId();
            File stored = new File(dir, id + "_" + fileName);
            Files.write(stored.toPath(), data);
            JSONObject row = new JSONObject()
                    .put("id", id)
                    .put("customerId", String.valueOf(customerId))
                    .put("fileName", fileName)
                    .put("fileType", call.param("fileType"))
                    .put("imageType", call.param("imageType"))
                    .put("ocrType", call.param("ocrType"))
                    .put("fileSize", data.length)
                    .put("createTime", System.currentTimeMillis())
                    .put("path", stored.getPath());
            server.table("customerFile").put(row);
            return StubServer.without(row, "path");
        });
    }
}
