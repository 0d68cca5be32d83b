// Stands in for the app's REST API server: the data it starts with (a demo shop account, shops
// around it, its orders and notifications) and small JSON/format helpers.
package com.norvivo.taho.shipper.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

class Seed {
	/** A 1x1 PNG, served for item pictures, icons and the seeded avatar. */
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	private static final Object[][] ITEMS = {
			{"Gạo ST25", "kg", 35000}, {"Nước mắm Phú Quốc", "chai", 45000}, {"Trứng gà", "vỉ", 32000},
			{"Sữa tươi Đà Lạt", "hộp", 25000}, {"Cà phê rang xay", "gói", 58000}, {"Mì gói", "thùng", 110000}};
	private static final Object[][] WAREHOUSES = {
			{"Kho Tân Bình", "364 Cộng Hoà, Tân Bình, TP.HCM", "02838123456", 10.8015, 106.6520},
			{"Kho Quận 7", "1058 Nguyễn Văn Linh, Quận 7, TP.HCM", "02854112233", 10.7295, 106.7190}};

	static void fill(ApiServer s, long now) {
		String base = s.baseUrl();
		s.media.add(PNG);
		JsonObject shop = o("id", 1, "name", "Tạp hoá Hoa Mai", "address", "12 Lê Lợi, Bến Nghé, Quận 1, TP.HCM", "latitude", 10.7769, "longitude", 106.7009);
		s.shops.add(shop);
		s.shops.add(o("id", 2, "name", "Cửa hàng Minh Châu", "address", "45 Nguyễn Huệ, Quận 1, TP.HCM", "latitude", 10.7740, "longitude", 106.7035));
		s.shops.add(o("id", 3, "name", "Tạp hoá Bình An", "address", "210 Võ Văn Tần, Quận 3, TP.HCM", "latitude", 10.7745, "longitude", 106.6890));
		s.shops.add(o("id", 4, "name", "Siêu thị mini Phú Nhuận", "address", "88 Phan Xích Long, Phú Nhuận, TP.HCM", "latitude", 10.8007, "longitude", 106.6880));
		s.shops.add(o("id", 5, "name", "Cửa hàng Thủ Đức", "address", "15 Võ Văn Ngân, Thủ Đức, TP.HCM", "latitude", 10.8507, "longitude", 106.7719));

		ApiServer.Account a = new ApiServer.Account();
		a.password = ApiServer.DEMO_PASSWORD;
		a.profile = o("id", 1, "shop", shop, "avatar", base + "media/avatar/0", "name", "Cửa hàng Hoa Mai",
				"phone", ApiServer.DEMO_USER, "email", "hoamai@example.com", "gender", 2, "gender_name", "Nữ",
				"birthday", "1990-05-20", "ref_code", "HOAMAI01", "rated", 4.5, "wallet", 150000, "radius", 5000, "hotline", "19001234");
		s.accounts.add(a);

		String[][] customers = {
				{"Nguyễn Văn An", "25 Hai Bà Trưng, Quận 1, TP.HCM", "0912345678"},
				{"Trần Thị Bích", "140 Lý Tự Trọng, Quận 1, TP.HCM", "0987654321"},
				{"Lê Hoàng Cường", "9 Nguyễn Thị Minh Khai, Quận 3, TP.HCM", "0934567890"},
				{"Phạm Thu Dung", "77 Điện Biên Phủ, Bình Thạnh, TP.HCM", "0971234567"}};
		int[] statuses = {3, 3, -1, 3, 2, -1, 1, 2, 1, 0, 0};
		for (int i = 0; i < statuses.length; i++) {
			boolean offered = statuses[i] == 0;
			long created = offered ? now - (statuses.length - i) * 60000L : now - (statuses.length - i) * 3600000L;
			String[] c = customers[i % customers.length];
			Object[] w = WAREHOUSES[i % WAREHOUSES.length];
			JsonArray details = new JsonArray();
			long sum = 0;
			for (int k = 0; k <= i % 3; k++) {
				int item = (i + k * 2) % ITEMS.length, qty = 1 + (i + k) % 3, price = (Integer) ITEMS[item][2];
				sum += (long) qty * price;
				details.add(o("name", ITEMS[item][0], "avatar", base + "media/img/item-" + item + ".png", "share_url", base + "pages/item-" + item,
						"quantity_format", String.valueOf(qty), "unit_price_format", money(price), "unit", ITEMS[item][1]));
				s.pages.put("item-" + item, (String) ITEMS[item][0]);
			}
			int shipping = i % 2 == 0 ? 15000 : 20000;
			JsonObject order = o("id", 101 + i, "status", statuses[i], "details", details, "customer_name", c[0], "customer_address", c[1],
					"customer_phone", c[2], "delivery_type_format", i % 2 == 0 ? "Giao nhanh 2 giờ" : "Giao tiêu chuẩn",
					"note", i % 3 == 0 ? "Gọi trước khi giao" : "", "shipping_format", money(shipping), "total_format", money(sum + shipping),
					"deliver_at", new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.US).format(new Date(created + 7200000L)),
					"expired_at_timestamp", offered ? now / 1000 + 600 * (i - 8) : 0,
					"warehouse_name", w[0], "warehouse_address", w[1], "warehouse_phone", w[2], "warehouse_lat", w[3], "warehouse_long", w[4],
					"latitude", (10780 + i * 3) / 1000.0, "longitude", (106690 + i * 2) / 1000.0, "created_at", time(created));
			if (statuses[i] == -1)
				order.addProperty("reject_reason", "Khách hẹn giao lại");
			a.orders.add(order);
		}

		s.pages.put("news-1", "Giảm 20% phí giao hàng trong tháng này");
		s.pages.put("news-2", "Cập nhật chính sách giao hàng");
		a.notifications.add(note("n1", "order", 107, null, base, "Đơn hàng #107 đang chờ bạn giao", now - 1800000L, false));
		a.notifications.add(note("n2", "news", 0, base + "pages/news-1", base, s.pages.get("news-1"), now - 7200000L, false));
		a.notifications.add(note("n3", "order", 101, null, base, "Đơn hàng #101 đã hoàn thành", now - 86400000L, false));
		a.notifications.add(note("n4", "news", 0, base + "pages/news-2", base, s.pages.get("news-2"), now - 172800000L, true));
	}

	private static JsonObject note(String id, String type, int orderId, String url, String base, String title, long at, boolean read) {
		JsonObject n = o("id", id, "type_slug", type, "notifitable_id", orderId, "custom", url == null ? new JsonObject() : o("url", url),
				"icon", base + "media/img/ic-" + type + ".png", "title", title, "created_at", time(at));
		if (read)
			n.addProperty("read_at", time(at + 60000L));
		return n;
	}

	/** A JSON object from key, value pairs. */
	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
					: v == null ? JsonNull.INSTANCE : new JsonPrimitive(String.valueOf(v)));
		}
		return o;
	}

	/** 25000 -> "25.000đ" */
	static String money(long amount) {
		return String.format(Locale.US, "%,d", amount).replace(',', '.') + "đ";
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}
}
