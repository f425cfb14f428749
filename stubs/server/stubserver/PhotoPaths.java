/*
 * Part of the stand-in backend (see StubServer): photos.
 */
package stubserver;

import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

class PhotoPaths {

    static void register(StubServer server) throws Exception {
        File dir = Files.createTempDirectory("stub-server-photos").toFile();

        // 上传照片：图片在文件字段FileData中（查询参数FileData为文件名）。存下图片，回答它的地址，
        // 图片在静态地址的/image下可以取回。标明headpic=1的是登录用户的头像：地址在/portrait/下，
        // 记为用户的headpicUrl。
        server.put("/do/salesman/personal/portraitUpload", call -> {
            byte[] data = call.files.get("FileData");
            if (data == null || data.length == 0) {
                throw new StubServer.Refused(1, "请选择要上传的图片");
            }
            boolean headpic = "1".equals(call.param("headpic"));
            JSONObject user = headpic ? call.requireUser() : null;
            String name = new File(call.param("FileData")).getName();
            long id = server.newId();
            String stored = id + (name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg");
            File file = new File(dir, stored);
            Files.write(file.toPath(), data);
            String url = (headpic ? "/portrait/" : "/photo/") + stored;
            if (headpic) {
                user.put("headpicUrl", url);
            }
            server.table("photos").put(new JSONObject()
                    .put("id", id)
                    .put("fileName", name)
                    .put("fileSize", data.length)
                    .put("url", url)
                    .put("path", file.getPath()));
            return url;
        });

        // 静态地址下的图片：GET /static/image + 上传时回答的地址
        server.putRaw("/static/image/", exchange -> {
            String url = exchange.getRequestURI().getPath().substring("/static/image".length());
            JSONObject row;
            synchronized (server) {
                row = server.find("photos", "url", url);
            }
            if (row == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(new File(row.optString("path")).toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
