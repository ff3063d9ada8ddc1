/*
 * STAND-IN backend (see StubBackend): signing up, and naming the place at a GPS position.
 */
package stubs.backend;

import com.google.gson.Gson;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class RegisterRoutes {
    /** The places the app ships (res/raw/places.json), which the lookup knows. */
    private static final String PLACES = "src/main/res/raw/places.json";
    /** A position farther than this (in degrees) from every known place has none. */
    private static final double MAX_DISTANCE = 1;

    static void install(StubBackend backend) {
        backend.route("user/check_email", request -> emailTaken(request)
                ? StubBackend.Request.error("118", "This e-mail already has an account.") : StubBackend.Request.ok());
        backend.route("user/check_username", request -> usernameTaken(request)
                ? usernameError(request) : StubBackend.Request.ok());
        backend.route("user/register", request -> {
            if (emailTaken(request)) {
                return StubBackend.Request.error("118", "This e-mail already has an account.");
            } else if (usernameTaken(request)) {
                return usernameError(request);
            }
            Store.Account account = request.store.addAccount(request.param("username"), request.param("email"),
                    request.param("password"));
            account.gender = request.param("gender");
            account.lookingfor = request.param("lookingfor");
            account.birthday = request.param("age_year") + "-" + request.param("age_month") + "-" + request.param("age_day");
            account.income = request.param("income");
            account.live_with = request.param("live_with");
            account.country_name = request.param("country_name");
            account.state_name = request.param("state_name");
            account.city = request.param("city_name");
            account.photo = request.files.get("photo");
            account.picture_url = request.param("picture_url");
            // A sign-up after a Facebook login links that Facebook account.
            Store.FacebookAccount facebook = request.store.facebookByToken(request.param("facebook_token"));
            if (facebook != null && facebook.id.equals(request.param("facebook_id"))) {
                account.facebook_id = facebook.id;
            }
            request.store.newSession(account);
            return request.store.userJson(account);
        });
        backend.route("location/gps", request -> {
            double latitude = Double.parseDouble(request.param("gps_latitude"));
            double longitude = Double.parseDouble(request.param("gps_longitude"));
            Map<String, String> nearest = null;
            double nearestDistance = MAX_DISTANCE;
            Map<String, String>[] places;
            try (Reader reader = Files.newBufferedReader(Paths.get(PLACES))) {
                places = new Gson().fromJson(reader, Map[].class);
            }
            for (Map<String, String> place : places) {
                double distance = Math.hypot(latitude - Double.parseDouble(place.get("gps_latitude")),
                        longitude - Double.parseDouble(place.get("gps_longitude")));
                if (distance <= nearestDistance) {
                    nearest = place;
                    nearestDistance = distance;
                }
            }
            if (nearest == null) {
                return StubBackend.Request.error("404", "No known place here.");
            }
            Map<String, String> answer = new LinkedHashMap<>(nearest);
            answer.put("gps_latitude", request.param("gps_latitude"));
            answer.put("gps_longitude", request.param("gps_longitude"));
            return answer;
        });
    }

    private static boolean emailTaken(StubBackend.Request request) {
        return request.store.byLogin(request.param("email")) != null;
    }

    private static boolean usernameTaken(StubBackend.Request request) {
        return request.store.byLogin(request.param("username")) != null;
    }

    private static Map<String, Object> usernameError(StubBackend.Request request) {
        return StubBackend.Request.error("119", "The username " + request.param("username") + " is taken.");
    }
}
