// The local server's endpoints for cases, packages and shop moments (mapi archives).
package localserver;

import com.dianping.archive.DPObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The endpoints of cases, packages and shop moments, each computing its archive from the state and the request.
 */
final class CaseApi {

    /** Moments per page of getshopfeeds.bin. */
    static final int FEED_PAGE_SIZE = 10;

    /** Moments a shop may publish a day. */
    static final int DAILY_FEED_LIMIT = 3;

    /** The key that signs the video upload policy. */
    private static final byte[] VIDEO_SECRET = "localserver-video".getBytes(StandardCharsets.UTF_8);

    private CaseApi() {
    }

    static void register(LocalServer server, State state) {
        // The shop's cases and packages, each list in its rank order.
        server.register("/mapi/dpwedmer/getcaseandpackage.bin", call -> casesAndPackages(state, call, shopId(state, call)));

        // Moves a case (type 0) or package (type 1) to the head of its list; answers both lists again.
        server.register("/mapi/dpwedmer/moveproduct.bin", call -> {
            String shopId = shopId(state, call);
            String list = call.intParam("type", 0) == 1 ? "packages" : "cases";
            List<JsonObject> items = ranked(state, list, shopId);
            JsonObject moved = null;
            for (JsonObject item : items) {
                if (item.get("id").getAsInt() == call.intParam("fromid", -1)) {
                    moved = item;
                }
            }
            if (moved == null) {
                return LocalServer.Answer.error(404, "移动失败", "没有找到要移动的作品");
            }
            moved.addProperty("rank", items.get(0).get("rank").getAsInt() - 1);
            return casesAndPackages(state, call, shopId);
        });

        // The shop's moments, newest first, a page at a time.
        server.register("/mapi/dpwedmer/getshopfeeds.bin", call -> {
            String shopId = shopId(state, call);
            List<JsonObject> feeds = state.where("feeds", "shopId", shopId);
            feeds.sort(Comparator.comparingInt((JsonObject f) -> f.get("id").getAsInt()).reversed());
            int page = Math.max(1, call.intParam("page", 1));
            int from = Math.min(feeds.size(), (page - 1) * FEED_PAGE_SIZE);
            int to = Math.min(feeds.size(), from + FEED_PAGE_SIZE);
            List<DPObject> list = new ArrayList<>();
            for (JsonObject feed : feeds.subList(from, to)) {
                list.add(new DPObject("ShopNewsFeedDo").edit()
                        .putInt("id", feed.get("id").getAsInt())
                        .putString("title", feed.get("title").getAsString())
                        .putString("content", feed.get("content").getAsString())
                        .putInt("view", feed.get("view").getAsInt())
                        .putInt("like", feed.get("like").getAsInt())
                        .putString("picList", onServer(call, feed.get("picList").getAsString()))
                        .putString("smallPicList", onServer(call, feed.get("smallPicList").getAsString()))
                        .generate());
            }
            return LocalServer.Answer.archive(new DPObject("ShopNewsFeedResultsDo").edit()
                    .putArray("List", list.toArray(new DPObject[0]))
                    .putBoolean("IsEnd", to >= feeds.size())
                    .putInt("NextStartPage", page + 1)
                    .putInt("shopId", Integer.parseInt(shopId))
                    .putString("shopName", state.shopName(shopId, ""))
                    .generate());
        });

        // The seeded moments' pictures, which their picture lists name by their path here.
        for (JsonObject picture : state.list("feedPictures")) {
            server.register("/feed/pic/" + picture.get("name").getAsString(), call ->
                    new LocalServer.Answer(200, "image/png", Base64.getDecoder().decode(picture.get("png").getAsString())));
        }

        // Deletes one of the account's moments.
        server.register("/mapi/dpwedmer/deleteshopfeed.bin", call -> {
            List<JsonObject> feeds = state.where("feeds", "id", String.valueOf(call.intParam("shopfeedid", -1)));
            boolean deleted = !feeds.isEmpty() && state.remove("feeds", feeds.get(0));
            return LocalServer.Answer.archive(new DPObject("NewsFeedResultDo").edit()
                    .putBoolean("deleteSuccess", deleted)
                    .generate());
        });

        // What the publish page shows: the shop, its moment tags and how many moments it may still publish today.
        server.register("/mapi/dpwedmer/findpublishmessage.bin", call -> {
            String shopId = shopId(state, call);
            int left = DAILY_FEED_LIMIT - publishedToday(state, shopId);
            List<String> tags = new ArrayList<>();
            for (JsonObject tag : state.list("feedTags")) {
                tags.add(tag.get("name").getAsString());
            }
            return LocalServer.Answer.archive(new DPObject("PublishMessageDo").edit()
                    .putBoolean("isPresent", true)
                    .putInt("shopId", Integer.parseInt(shopId))
                    .putString("shopName", state.shopName(shopId, ""))
                    .putBoolean("canPublish", left > 0)
                    .putString("warn", left > 0 ? "今天还可以发布" + left + "条动态" : "今天的动态已发满" + DAILY_FEED_LIMIT + "条，明天再来吧")
                    .putString("desc", "发布")
                    .putStringArray("tagList", tags.toArray(new String[0]))
                    .putString("topicUrl", state.list("feedTopics").isEmpty() ? "" : "http://m.wedmer.example/wed/mobile/merchant/feedtopics?shopid=" + shopId)
                    .generate());
        });

        // Publishes a moment of the shop, within the day's limit.
        server.register("/mapi/dpwedmer/publishfeed.bin", call -> {
            String shopId = call.param("shopid");
            if (shopId == null || state.where("shops", "shopId", shopId).isEmpty()) {
                return LocalServer.Answer.error(400, "发布失败", "门店不存在");
            }
            if (call.param("content") == null || call.param("content").trim().isEmpty()) {
                return LocalServer.Answer.error(400, "发布失败", "动态内容不能为空");
            }
            if (publishedToday(state, shopId) >= DAILY_FEED_LIMIT) {
                return LocalServer.Answer.error(400, "发布失败", "今天的动态已发满" + DAILY_FEED_LIMIT + "条");
            }
            int id = 0;
            for (JsonObject feed : state.list("feeds")) {
                id = Math.max(id, feed.get("id").getAsInt());
            }
            String pictures = call.param("piclist") != null ? call.param("piclist") : "";
            JsonObject feed = new JsonObject();
            feed.addProperty("id", id + 1);
            feed.addProperty("shopId", shopId);
            feed.addProperty("title", LocalDate.now().toString());
            feed.addProperty("date", LocalDate.now().toString());
            feed.addProperty("content", call.param("content"));
            feed.addProperty("tag", call.param("tag") != null ? call.param("tag") : "");
            feed.addProperty("view", 0);
            feed.addProperty("like", 0);
            feed.addProperty("picList", pictures);
            feed.addProperty("smallPicList", pictures);
            feed.addProperty("videoUrl", call.param("videourl") != null ? call.param("videourl") : "");
            state.add("feeds", feed);
            return LocalServer.Answer.archive(new DPObject("NewsFeedResultDo").edit()
                    .putBoolean("isPresent", true)
                    .putBoolean("success", true)
                    .putString("resultMsg", "动态发布成功")
                    .generate());
        });

        // The account's signed policy for uploading a moment video, valid for an hour.
        server.register("/mapi/dpwedmer/getwedbusinessvideosignature.bin", call -> {
            String bucket = "wedmer";
            String policy = Base64.getEncoder().encodeToString(("{\"bucket\":\"" + bucket + "\",\"expiration\":\""
                    + Instant.now().plusSeconds(3600) + "\"}").getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(VIDEO_SECRET, "HmacSHA1"));
            return LocalServer.Answer.archive(new DPObject("WedBusinessVideoConfigDo").edit()
                    .putBoolean("isPresent", true)
                    .putString("tenantId", state.account().get("shopAccountId").getAsString())
                    .putString("accessKey", "shop" + state.account().get("shopAccountId").getAsString())
                    .putString("bucket", bucket)
                    .putString("host", call.headers.get("host"))
                    .putString("policy", policy)
                    .putString("signature", Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8))))
                    .generate());
        });

        // Stores an uploaded picture (the multipart part UploadFile2) and answers its address.
        server.register("/merchant/common/newuploadcommonpic.mp", call -> {
            byte[] picture = part(call, "UploadFile2");
            if (picture == null || picture.length == 0) {
                return LocalServer.Answer.error(400, "上传失败", "没有收到图片");
            }
            int id = state.list("uploads").size() + 1;
            String url = "http://" + call.headers.get("host") + "/upload/pic?id=" + id;
            JsonObject upload = new JsonObject();
            upload.addProperty("id", id);
            upload.addProperty("url", url);
            upload.addProperty("size", picture.length);
            upload.addProperty("data", Base64.getEncoder().encodeToString(picture));
            state.add("uploads", upload);
            JsonObject message = new JsonObject();
            message.addProperty("url", url);
            message.addProperty("picId", id);
            message.addProperty("image", url);
            return LocalServer.Answer.archive(new DPObject("SimpleMsg").edit()
                    .putInt("StatusCode", 200)
                    .putString("Message", message.toString())
                    .generate());
        });

        // A shop album's photos for the photo editor, the asked one current; renaming and
        // deleting one of the account's photos.
        server.register("/merchant/loadpic.mp", call -> {
            JsonObject photo = photo(state, call);
            if (photo == null) {
                return LocalServer.Answer.error(404, "提示", "图片不存在");
            }
            List<JsonObject> album = state.where("shopPhotos", "shopId", photo.get("shopId").getAsString());
            album.retainAll(state.where("shopPhotos", "albumId", photo.get("albumId").getAsString()));
            List<DPObject> pictures = new ArrayList<>();
            for (JsonObject picture : album) {
                pictures.add(new DPObject("AlbumPic").edit()
                        .putInt("PicId", picture.get("picId").getAsInt())
                        .putString("Url", onServer(call, picture.get("url").getAsString()))
                        .putString("Title", picture.get("title").getAsString())
                        .generate());
            }
            return LocalServer.Answer.archive(new DPObject("AlbumPicList").edit()
                    .putInt("Current", album.indexOf(photo))
                    .putArray("AlbumPics", pictures.toArray(new DPObject[0]))
                    .generate());
        });
        server.register("/merchant/updatepic.mp", call -> {
            JsonObject photo = photo(state, call);
            String title = call.param("title") == null ? "" : call.param("title").trim();
            if (photo == null || title.isEmpty()) {
                return LocalServer.Answer.error(400, "修改失败", photo == null ? "图片不存在" : "图片名称不能为空");
            }
            photo.addProperty("title", title);
            return LocalServer.Answer.archive(new DPObject("SimpleMsg").edit().putInt("StatusCode", 200).putString("Content", "修改成功").generate());
        });
        server.register("/merchant/deletepic.mp", call -> {
            JsonObject photo = photo(state, call);
            if (photo == null) {
                return LocalServer.Answer.error(404, "删除失败", "图片不存在");
            }
            state.remove("shopPhotos", photo);
            return LocalServer.Answer.archive(new DPObject("SimpleMsg").edit().putInt("StatusCode", 200).putString("Content", "删除成功").generate());
        });

        // The uploaded picture itself.
        server.register("/upload/pic", call -> {
            List<JsonObject> uploads = state.where("uploads", "id", String.valueOf(call.intParam("id", -1)));
            if (uploads.isEmpty()) {
                return new LocalServer.Answer(404, "text/plain", new byte[0]);
            }
            return new LocalServer.Answer(200, "image/jpeg", Base64.getDecoder().decode(uploads.get(0).get("data").getAsString()));
        });
    }

    static int publishedToday(State state, String shopId) {
        int count = 0;
        for (JsonObject feed : state.where("feeds", "shopId", shopId)) {
            if (LocalDate.now().toString().equals(feed.get("date").getAsString())) {
                count++;
            }
        }
        return count;
    }

    /** A moment's picture list, each path on this server made a full address. */
    static String onServer(LocalServer.Call call, String pictures) {
        return pictures.replaceAll("(^|;)/", "$1http://" + call.headers.get("host") + "/");
    }

    /** The bytes of a named part of a multipart/form-data body, or null. */
    static byte[] part(LocalServer.Call call, String name) {
        String type = call.headers.get("content-type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        int header = body.indexOf("name=\"" + name + "\"");
        if (header < 0) {
            return null;
        }
        int start = body.indexOf("\r\n\r\n", header) + 4;
        int end = body.indexOf(new String(boundary, StandardCharsets.ISO_8859_1), start);
        if (start < 4 || end < 0) {
            return null;
        }
        return java.util.Arrays.copyOfRange(call.body, start, end);
    }

    /** The photo of the account's shops that the request's picid names, or null. */
    private static JsonObject photo(State state, LocalServer.Call call) {
        for (JsonObject photo : state.where("shopPhotos", "picId", String.valueOf(call.param("picid")))) {
            if (state.shopName(photo.get("shopId").getAsString(), null) != null) {
                return photo;
            }
        }
        return null;
    }

    /** The shop a request names, else (none, or 0 for all shops) the account's own first shop. */
    static String shopId(State state, LocalServer.Call call) {
        String shopId = call.param("shopid");
        return shopId != null && !shopId.isEmpty() && !"0".equals(shopId) ? shopId : state.account().get("shopId").getAsString();
    }


    /** The shop's items of a list, by rank. */
    static List<JsonObject> ranked(State state, String list, String shopId) {
        List<JsonObject> items = state.where(list, "shopId", shopId);
        items.removeIf(item -> state.shopName(item.get("shopId").getAsString(), null) == null);
        items.sort(Comparator.comparingInt(item -> item.get("rank").getAsInt()));
        return items;
    }

    private static LocalServer.Answer casesAndPackages(State state, LocalServer.Call call, String shopId) {
        List<DPObject> cases = new ArrayList<>();
        for (JsonObject item : ranked(state, "cases", shopId)) {
            cases.add(product("WeddingShopCaseDo", item, call).edit().generate());
        }
        List<DPObject> packages = new ArrayList<>();
        for (JsonObject item : ranked(state, "packages", shopId)) {
            packages.add(product("WeddingShopPackageDo", item, call).edit()
                    .putInt("Price", item.get("price").getAsInt())
                    .putInt("OriginalPrice", item.get("originalPrice").getAsInt())
                    .generate());
        }
        return LocalServer.Answer.archive(new DPObject("WeddingShopCasesAndPackage").edit()
                .putObject("ShopInfo", new DPObject("WeddingShopInfoDo").edit()
                        .putInt("ShopId", Integer.parseInt(shopId))
                        .putString("Name", state.shopName(shopId, ""))
                        .generate())
                .putArray("ShopCase", cases.toArray(new DPObject[0]))
                .putArray("ShopPackage", packages.toArray(new DPObject[0]))
                .generate());
    }

    private static DPObject product(String type, JsonObject item, LocalServer.Call call) {
        List<DPObject> tags = new ArrayList<>();
        for (JsonElement tag : item.getAsJsonArray("tags")) {
            tags.add(new DPObject("WeddingMainTagDo").edit()
                    .putString("TagName", tag.getAsJsonObject().get("name").getAsString())
                    .putString("TagValue", tag.getAsJsonObject().get("value").getAsString())
                    .generate());
        }
        return new DPObject(type).edit()
                .putInt("Id", item.get("id").getAsInt())
                .putInt("ShopId", Integer.parseInt(item.get("shopId").getAsString()))
                .putString("Name", item.get("name").getAsString())
                .putString("PicSrcUrl", onServer(call, item.get("picSrcUrl").getAsString()))
                .putString("PicMobileUrl", item.get("picMobileUrl").getAsString())
                .putArray("MainTags", tags.toArray(new DPObject[0]))
                .generate();
    }
}
