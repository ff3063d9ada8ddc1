/*
 * STAND-IN backend (see StubBackend): photo uploads and album order, and the Instagram log-in and
 * media and the Facebook Graph photos that the picker imports from.
 */
package stubs.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class PhotoRoutes {
    /** The smallest side, in pixels, of a photo the albums take. */
    public static final int MIN_PHOTO_SIDE = 100;

    static void install(StubBackend backend) {
        backend.route("photo/upload", request -> addPhoto(backend, request, request.files.get("photo")));
        backend.route("photo/upload_url", request -> {
            byte[] photo;
            try (InputStream in = new URL(request.param("url")).openStream()) {
                photo = StubBackend.readAll(in);
            } catch (IOException e) {
                return StubBackend.Request.error("400", "Cannot fetch " + request.param("url"));
            }
            return addPhoto(backend, request, photo);
        });
        backend.route("photo/album_order", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return StubBackend.Request.error("100", "Session expired.");
            }
            // The listed pictures come first, in the order given; the others keep theirs.
            List<String> ids = Arrays.asList(request.param("item_ids").split(","));
            account.pictures.sort((a, b) -> rank(ids, a) - rank(ids, b));
            return StubBackend.Request.ok();
        });
        backend.route("instagram/oauth/authorize", PhotoRoutes::authorize);
        backend.route("instagram/v1/users/self/media/recent", request -> {
            for (Store.InstagramAccount account : request.store.instagramAccounts) {
                if (account.token.equals(request.param("access_token"))) {
                    List<Object> data = new ArrayList<>();
                    for (List<String> medium : account.media) {
                        data.add(medium.size() == 1 ? instagramImage(medium.get(0)) : instagramCarousel(medium));
                    }
                    return Map.of("meta", Map.of("code", 200), "data", data);
                }
            }
            return Map.of("meta", Map.of("code", 400, "error_type", "OAuthAccessTokenException",
                    "error_message", "The access_token provided is invalid."));
        });
        backend.route("graph/me/photos", request -> {
            Store.FacebookAccount account = request.store.facebookByToken(request.param("access_token"));
            if (account == null) {
                return Map.of("error", Map.of("message", "Invalid OAuth access token.", "code", 190));
            }
            List<Object> data = new ArrayList<>();
            for (String url : account.photos) {
                // The ids here are positions counting from 1, not the Graph API's own photo object
                // ids.
                data.add(Map.of("id", String.valueOf(data.size() + 1), "images", List.of(Map.of("source", url))));
            }
            return Map.of("data", data);
        });
    }

    /**
     * Adds the photo to the session's album ("album_type" 9 the extra one, 11 the private one,
     * else the public one); 122 when it is smaller than the minimum.
     */
    private static Object addPhoto(StubBackend backend, StubBackend.Request request, byte[] photo) throws IOException {
        Store.Account account = request.account();
        if (account == null) {
            return StubBackend.Request.error("100", "Session expired.");
        }
        BufferedImage image = photo == null ? null : ImageIO.read(new ByteArrayInputStream(photo));
        if (image == null) {
            return StubBackend.Request.error("400", "Not an image.");
        }
        if (image.getWidth() < MIN_PHOTO_SIDE || image.getHeight() < MIN_PHOTO_SIDE) {
            return StubBackend.Request.error("122", "The image is too small.");
        }
        Store.Picture picture = new Store.Picture();
        picture.item_id = request.store.newItemId();
        picture.url = backend.serve("photos/" + picture.item_id, photo);
        String albumType = request.param("album_type");
        ("9".equals(albumType) ? account.extraPictures : "11".equals(albumType) ? account.privatePictures : account.pictures).add(picture);
        Map<String, Object> answer = StubBackend.Request.ok();
        answer.put("picture", List.of(picture));
        return answer;
    }

    private static int rank(List<String> ids, Store.Picture picture) {
        int index = ids.indexOf(picture.item_id);
        return index < 0 ? ids.size() : index;
    }

    /**
     * Instagram's log-in page; the right credentials send the browser to the redirect URI with
     * the account's token in the fragment.
     */
    private static Object authorize(StubBackend.Request request) {
        String error = "";
        // Any client_id and redirect_uri are accepted here, whereas Instagram's authorize endpoint
        // rejects a client or redirect URI that is not registered.
        if (!request.param("username").isEmpty()) {
            for (Store.InstagramAccount account : request.store.instagramAccounts) {
                if (account.username.equals(request.param("username")) && account.password.equals(request.param("password"))) {
                    return URI.create(request.param("redirect_uri") + "#access_token=" + account.token);
                }
            }
            error = "<p>Wrong username or password.</p>";
        }
        return "<html><body><form method=\"post\">" + error
                + "<input type=\"hidden\" name=\"client_id\" value=\"" + request.param("client_id") + "\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + request.param("redirect_uri") + "\">"
                + "<input name=\"username\" placeholder=\"Username\"><input name=\"password\" type=\"password\" placeholder=\"Password\">"
                + "<button>Log In</button></form></body></html>";
    }

    private static Map<String, Object> instagramImage(String url) {
        Map<String, Object> medium = new LinkedHashMap<>();
        medium.put("type", "image");
        // Each image carries only a standard_resolution url, whereas Instagram's media entries
        // also give low_resolution and thumbnail versions, each with width and height.
        medium.put("images", Map.of("standard_resolution", Map.of("url", url)));
        return medium;
    }

    private static Map<String, Object> instagramCarousel(List<String> urls) {
        Map<String, Object> medium = instagramImage(urls.get(0));
        List<Object> items = new ArrayList<>();
        for (String url : urls) {
            items.add(instagramImage(url));
        }
        medium.put("type", "carousel");
        medium.put("carousel_media", items);
        return medium;
    }
}
