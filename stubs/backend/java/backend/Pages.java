// Part of the stand-in for the app's own backend (not available here): its web pages and the Valtalio ad service's list page.
package backend;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Plain HTML for every Webview_* page; links go through the app's JS bridge where the app has one. */
final class Pages {
	private static final String WEB = "https://localhost/web/";

	// AJInterface is the app's bridge; in a plain browser the link just opens the URL
	private static final String SCRIPT = "<script>function go(code,o){if(window.AJInterface)AJInterface.callAndroid(code,JSON.stringify(o));"
			+ "else if(o.URL)location.href=o.URL;}</script>";

	private Pages() {
	}

	@SuppressWarnings("unchecked")
	static Backend.Res web(Backend b, String name, Map<String, String> p) throws UnsupportedEncodingException {
		Map<String, Object> seed = b.seed;
		Map<String, Object> pages = (Map<String, Object>) seed.get("pages");
		switch (name) {
			case "Home":
			case "Guide":
			case "charge":
			case "Customer_Center": {
				Map<String, Object> pg = (Map<String, Object>) pages.get(name);
				return Backend.html(page((String) pg.get("Title"), pg.get("Body") + (!name.equals("Home") ? "" : "<p>"
						+ link("NewDepth", "VoteResult1", "Vote results") + "</p><p>" + link("NewDepth", "Notice", "Notice") + "</p>")));
			}
			case "VoteResult1":
				return Backend.html(page("Vote results", results(b, "kor")));
			case "VoteResult2":
				return Backend.html(page("Vote results", results(b, "etc")));
			case "Winner": {
				StringBuilder h = new StringBuilder();
				String type = p.containsKey("voteType") ? p.get("voteType") : "kor";
				for (Map<String, Object> w : Backend.list(((Map<String, Object>) seed.get("winners")).get(type))) {
					Map<String, Object> info = (Map<String, Object>) w.get("CandidateInfo");
					h.append("<li>").append(esc((String) ((Map<String, Object>) w.get("UI_String")).get("String_2"))).append(": <b>")
							.append(esc((String) info.get("Name"))).append("</b> ").append(esc((String) info.get("Title"))).append("</li>");
				}
				return Backend.html(page("Winners", "<ul>" + h + "</ul>"));
			}
			case "Tvcast": {
				StringBuilder h = new StringBuilder();
				for (Map<String, Object> v : Backend.list(seed.get("videos")))
					h.append("<li><a href=\"tvcast://play?url=").append(URLEncoder.encode((String) v.get("VideoUrl"), "UTF-8"))
							.append("\"><img src=\"").append(esc((String) v.get("Thumbnail"))).append("\" width=\"96\"> ")
							.append(esc((String) v.get("Title"))).append("</a> ").append(esc((String) v.get("Author"))).append("</li>");
				return Backend.html(page("TV cast", "<ul>" + h + "</ul>"));
			}
			case "Video": {
				List<Map<String, Object>> videos = Backend.list(seed.get("videos"));
				int i = index(p, videos.size());
				if (i < 0)
					return notFound();
				return Backend.html(page((String) videos.get(i).get("Title"), "<p>" + esc((String) videos.get(i).get("Author"))
						+ "</p><video controls poster=\"" + esc((String) videos.get(i).get("Thumbnail")) + "\" width=\"100%\"></video>"));
			}
			case "Notice":
			case "News":
			case "Event":
			case "EventCharge":
				return items(name, Backend.list(seed.get(name.equals("EventCharge") ? "eventCharge" : name.toLowerCase())), p);
			case "Inicis_Inapp":
				return Backend.html(page("Payment", "<p>Product: " + esc(p.get("Product")) + " (" + esc(p.get("PayMethod"))
						+ "), member " + esc(p.get("UserCode")) + "</p><p>Payment is not available here. Nothing was paid.</p>"
						+ "<button onclick=\"if(window.Android)Android.closeWeb();\">Close</button>"));
			case "Valtalio_Inapp":
				return Backend.html(page("Payment", "<p>Member " + esc(p.get("userId")) + " " + esc(p.get("email"))
						+ "</p><p>Payment is not available here. Nothing was paid.</p>"
						+ "<button onclick=\"if(window.Android)Android.closeWeb();\">Close</button>"));
			default:
				return notFound();
		}
	}

	private static Backend.Res notFound() {
		return new Backend.Res(404, "text/html; charset=utf-8", page("Not found", "<p>This page does not exist.</p>").getBytes(
				java.nio.charset.StandardCharsets.UTF_8));
	}

	/** Every award's candidates by all their votes of one vote type, with the share of the award's votes. */
	private static String results(Backend b, final String type) {
		b.rollDay();
		StringBuilder h = new StringBuilder();
		List<String> awards = new ArrayList<String>();
		for (Backend.Candidate c : b.candidates)
			if (!awards.contains(c.award))
				awards.add(c.award);
		for (String award : awards) {
			List<Backend.Candidate> list = new ArrayList<Backend.Candidate>();
			long sum = 0;
			for (Backend.Candidate c : b.candidates)
				if (c.award.equals(award) && c.votes.containsKey(type)) {
					list.add(c);
					sum += c.votes.get(type)[0];
				}
			Collections.sort(list, (x, y) -> Long.compare(y.votes.get(type)[0], x.votes.get(type)[0]));
			h.append("<h3>").append(esc(award)).append("</h3><table>");
			for (int i = 0; i < list.size(); i++) {
				Backend.Candidate c = list.get(i);
				h.append("<tr><td>").append(i + 1).append("</td><td><b>").append(esc(c.name)).append("</b> ").append(esc(c.title))
						.append("</td><td>").append(c.votes.get(type)[0]).append("</td><td>")
						.append(Backend.percent(c.votes.get(type)[0], sum)).append("%</td></tr>");
			}
			h.append("</table>");
		}
		return h.toString();
	}

	/** The list of a notice, news or event page, or one item of it with ?id=n (from 1). */
	private static Backend.Res items(String name, List<Map<String, Object>> items, Map<String, String> p) {
		if (p.containsKey("id")) {
			int i = index(p, items.size());
			if (i < 0)
				return notFound();
			Map<String, Object> it = items.get(i);
			String h = "<p>" + esc((String) it.get("Date")) + "</p><p>" + esc((String) it.get("Body")) + "</p>";
			if (it.get("Link") != null)
				h += "<p>" + link("Browser", (String) it.get("Link"), "More") + "</p>";
			if (it.get("LikeUrl") != null)
				h += "<p><a href=\"#\" onclick=\"go('SocialLike'," + esc(Json.write(Json.obj("url", it.get("LikeUrl"))))
						+ ");return false;\">Like</a></p><p id=\"result\"></p>"
						+ "<script>function ProcResult(url,result){document.getElementById('result').textContent="
						+ "result=='snslib://Liked'?'Thank you for your like.':'The like did not go through.';}</script>";
			return Backend.html(page((String) it.get("Title"), h));
		}
		StringBuilder h = new StringBuilder();
		for (int i = 0; i < items.size(); i++)
			h.append("<li>").append(link("NewDepth", name + "?id=" + (i + 1), (String) items.get(i).get("Title"))).append(" ")
					.append(esc((String) items.get(i).get("Date"))).append("</li>");
		return Backend.html(page(name, "<ul>" + h + "</ul>"));
	}

	private static int index(Map<String, String> p, int size) {
		try {
			int i = Integer.parseInt(p.get("id")) - 1;
			return i < size ? i : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A link through the JS bridge: NewDepth opens a page of this site in a new screen, Browser opens a URL outside the app. */
	private static String link(String code, String target, String title) {
		String url = target.startsWith("http") ? target : WEB + target;
		return "<a href=\"" + esc(url) + "\" onclick=\"go('" + code + "'," + esc(Json.write(Json.obj("URL", url, "Title", title)))
				+ ");return false;\">" + esc(title) + "</a>";
	}

	/** The ad list the Valtalio SDK's dialog shows; its buttons call the SDK's "android" bridge. */
	static String adList(Backend b, Map<String, String> p) {
		StringBuilder h = new StringBuilder();
		for (Map<String, Object> a : Backend.list(b.seed.get("ads"))) {
			String args = "";
			for (String k : new String[] { "smtype", "mid", "ad_type", "aid", "pkg", "type" })
				args += (args.isEmpty() ? "" : ",") + esc(Json.write(a.get(k)));
			h.append("<li>").append(esc((String) a.get("title"))).append(" (").append(esc((String) a.get("point")))
					.append(") <button onclick=\"").append("3".equals(a.get("smtype"))
							? "android.mission_goto(" + args + "," + esc(Json.write(a.get("point"))) + ")"
							: "android.landing_check(" + args + ")")
					.append("\">Go</button></li>");
		}
		return page("Free votes", "<ul>" + h + "</ul><p id=\"msg\"></p>"
				+ "<div id=\"go\" style=\"display:none\"><button onclick=\"android.landing_goto()\">Open</button></div>"
				+ "<button onclick=\"android.closebox()\">Close</button>"
				+ "<script>function fnMissoinShow(smtype,aid,point){document.getElementById('msg').textContent='+'+point;}"
				+ "function fnReadShow(){document.getElementById('go').style.display='block';android.sendRoot(2);}"
				+ "function fnClose(){document.getElementById('go').style.display='none';android.sendRoot(1);}</script>");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>" + esc(title) + "</title>" + SCRIPT + "</head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
