/* Part of the backend stand-in (see BackendServer): the paths of the friends tab: promotion, team, inviting. */
package com.galretec.buckle.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.galretec.buckle.server.BackendServer.map;
import static com.galretec.buckle.server.BackendServer.ok;

final class FriendsApi {

    private FriendsApi() {
    }

    static void register(BackendServer s) {
        // The user's invite link: the stand-in's own address with the user's invite code.
        s.route("member/invite.html", r -> {
            Map<String, Object> user = s.user(r);
            String code = String.valueOf(user.get("invite_code"));
            return ok(map("invite_code", code, "url", s.baseUrl() + "invite.html?invite_code=" + code));
        });
        // The share posters of data.json "friends_invite_images": each background is a plain solid
        // placeholder of its colour (a PNG data URL), width_bj by height_bj.
        s.route("member/invite_image.html", r -> {
            List<Map<String, Object>> posters = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("friends_invite_images")) {
                JsonObject o = e.getAsJsonObject();
                posters.add(map("title", o.get("title").getAsString(),
                        "thumb", placeholder(o.get("width_bj").getAsInt(), o.get("height_bj").getAsInt(),
                                o.get("color").getAsString()),
                        "left_px", o.get("left_px").getAsString(), "top_px", o.get("top_px").getAsString(),
                        "width_px", o.get("width_px").getAsString(), "height_px", o.get("height_px").getAsString(),
                        "height_bj", o.get("height_bj").getAsString(), "width_bj", o.get("width_bj").getAsString()));
            }
            return ok(posters);
        });
    }

    private static String placeholder(int width, int height, String color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
