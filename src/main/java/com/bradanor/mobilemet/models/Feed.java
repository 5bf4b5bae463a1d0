/*
 * An RSS 2.0 / RSS 1.0 (RDF) or Atom feed and its download. download() fetches the URL with a
 * conditional GET (If-None-Match / If-Modified-Since from the previous download) and parses the
 * items with XmlPullParser into the fields FeedProvider stores: guid, date (UTC,
 * "yyyy-MM-dd HH:mm:ss"), url, icon, title, author, content, description, category and
 * url_mimetype.
 */
package com.bradanor.mobilemet.models;

import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds a feed's title and its items in document order, as filled by parse.
 */
public class Feed {
    /**
     * Connect and read timeouts in milliseconds, 20 seconds each.
     */
    private static final int TIMEOUT = 20000;
    /**
     * Tried in order by utc(); the first pattern that parses wins, so the RFC 822 forms come
     * first, the ISO 8601 forms next and the date-only form last.
     */
    private static final String[] DATE_FORMATS = {
            "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss Z",
            "EEE, dd MMM yyyy HH:mm zzz", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd"};

    /**
     * Any field may stay null, except that parse fills guid from url or title, and content from
     * description, when the entry lacks them.
     */
    public static class Item {
        public String guid;
        public String date;
        public String url;
        public String icon;
        public String title;
        public String author;
        public String content;
        public String description;
        public String category;
        public String url_mimetype;

        /**
         * @return The item as a page for a web view: its title, byline and content.
         */
        public String formatWebView() {
            // Title and byline are HTML-escaped, while content or description is inserted as the
            // feed's own markup.
            StringBuilder html = new StringBuilder();
            html.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                    .append("<style>img{max-width:100%;height:auto}</style></head><body>");
            if (title != null) {
                html.append("<h2>").append(TextUtils.htmlEncode(title)).append("</h2>");
            }
            // Only non-empty parts are joined, so with just an author set the byline is that
            // author with no dash.
            String byline = TextUtils.join(" - ", nonEmpty(author, date));
            if (!byline.isEmpty()) {
                html.append("<p><i>").append(TextUtils.htmlEncode(byline)).append("</i></p>");
            }
            // Content wins over description; after parse, content already falls back to
            // description.
            if (content != null) {
                html.append(content);
            } else if (description != null) {
                html.append(description);
            }
            if (url != null) {
                // Escaping keeps quotes and ampersands in the URL from breaking the href
                // attribute.
                html.append("<p><a href=\"").append(TextUtils.htmlEncode(url)).append("\">Read more</a></p>");
            }
            return html.append("</body></html>").toString();
        }

        /**
         * Drops nulls and empty strings and keeps the order of the rest.
         */
        private static List<String> nonEmpty(String... values) {
            List<String> out = new ArrayList<>();
            for (String value : values) {
                if (value != null && !value.isEmpty()) {
                    out.add(value);
                }
            }
            return out;
        }
    }

    /**
     * What a download gave. code: 0 failed, 1 not a feed (show the URL itself), 2 not modified
     * since the etag/modified given, 3 downloaded (feed, and the etag and modified for next time).
     */
    public static class LoadResult {
        public final int code;
        public final Feed feed;
        /**
         * On codes 0, 1 and 2 etag and modified are the values passed in, so the caller can keep
         * them; on code 3 they come from the response headers.
         */
        public final String etag;
        public final String modified;

        LoadResult(int code, Feed feed, String etag, String modified) {
            this.code = code;
            this.feed = feed;
            this.etag = etag;
            this.modified = modified;
        }
    }

    /**
     * Text of the first title found outside any item; null if there is none.
     */
    public String title;
    public final List<Item> items = new ArrayList<>();

    /**
     * @param isRss False when the URL is a web page rather than a feed: nothing is downloaded and
     *              the result is code 1.
     */
    public static LoadResult download(String url, String etag, String modified, boolean isRss) {
        // Returns before any network access.
        if (!isRss) {
            return new LoadResult(1, null, etag, modified);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            // Validators are sent only when a previous value exists; empty strings count as
            // absent.
            if (etag != null && !etag.isEmpty()) {
                connection.setRequestProperty("If-None-Match", etag);
            }
            if (modified != null && !modified.isEmpty()) {
                connection.setRequestProperty("If-Modified-Since", modified);
            }
            int status = connection.getResponseCode();
            // 304 means the caller's stored copy is still current, so the stored validators are
            // handed back.
            if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return new LoadResult(2, null, etag, modified);
            }
            // Any status outside 200 to 299, such as 404 or 500, counts as a failure.
            if (status / 100 != 2) {
                return new LoadResult(0, null, etag, modified);
            }
            Feed feed;
            // try-with-resources closes the stream even when parsing throws.
            try (InputStream in = connection.getInputStream()) {
                feed = parse(in);
            }
            // A well-formed document whose root is not rss, RDF or feed is reported like a web
            // page, as code 1.
            if (feed == null) {
                return new LoadResult(1, null, etag, modified);
            }
            // Either header may be missing, which gives a null validator and so no conditional
            // header on the next download.
            return new LoadResult(3, feed, connection.getHeaderField("ETag"), connection.getHeaderField("Last-Modified"));
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            // Any failure, including a URL whose connection is not an HttpURLConnection and so
            // fails the cast, gives code 0 with the old validators.
            return new LoadResult(0, null, etag, modified);
        } finally {
            // connection is null only when opening it threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * @return The feed, or null when the document is not RSS, RDF or Atom.
     */
    static Feed parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces processed, getName returns the local name, so dc:creator,
        // content:encoded and media:thumbnail match "creator", "encoded" and "thumbnail" below.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        // nextTag skips the prolog and whitespace to the root start tag; other text before the
        // root throws, which download turns into code 0.
        parser.nextTag();
        String root = parser.getName();
        // RDF is the root of RSS 1.0 and feed the root of Atom.
        if (!"rss".equals(root) && !"RDF".equals(root) && !"feed".equals(root)) {
            return null;
        }
        Feed feed = new Feed();
        Item item = null;
        // Depth of the root; the loop stops at the root's end tag, so nothing after it is read.
        int depth = parser.getDepth();
        for (int event = parser.next(); !(event == XmlPullParser.END_TAG && parser.getDepth() == depth); event = parser.next()) {
            // The closing tag of an item or entry fills in the defaults and appends the item.
            if (event == XmlPullParser.END_TAG && item != null && ("item".equals(parser.getName()) || "entry".equals(parser.getName()))) {
                if (item.guid == null) {
                    // The fallback takes url first, then title; both may be null.
                    item.guid = item.url != null ? item.url : item.title;
                }
                if (item.content == null) {
                    item.content = item.description;
                }
                feed.items.add(item);
                item = null;
                continue;
            }
            // Only start tags matter from here on; an element's text is read by text() when it is
            // a known field.
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("item".equals(name) || "entry".equals(name)) {
                item = new Item();
            } else if (item == null) {
                // Only the first title outside items is kept, so a later one, such as the one in
                // an image block, does not replace it.
                if ("title".equals(name) && feed.title == null) {
                    feed.title = text(parser);
                }
            } else {
                // Any other start tag inside an item, at any depth, is tried as a field; for
                // unknown names the loop still visits their children.
                readItemField(parser, name, item);
            }
        }
        return feed;
    }

    private static void readItemField(XmlPullParser parser, String name, Item item) throws XmlPullParserException, IOException {
        switch (name) {
            case "title":
                item.title = text(parser);
                break;
            case "link": {
                // Atom links carry an href attribute, while RSS links hold the URL as text.
                String href = parser.getAttributeValue(null, "href");
                if (href == null) {
                    item.url = text(parser);
                } else if (item.url == null || "alternate".equals(parser.getAttributeValue(null, "rel"))) {
                    item.url = href;
                }
                break;
            }
            case "guid":
            // RSS guid and Atom id share the field, and the last one read wins.
            case "id":
                item.guid = text(parser);
                break;
            case "pubDate":
            case "date":
            case "published":
            case "updated":
                String date = utc(text(parser));
                // An updated date fills only an empty date, while pubDate, date or published
                // overwrite it; updated followed by published gives published's value, and
                // unparseable dates change nothing.
                if (date != null && (item.date == null || !"updated".equals(name))) {
                    item.date = date;
                }
                break;
            case "author":
            case "creator":
                // Atom's author holds a name element; RSS and Dublin Core hold the text.
                item.author = authorOf(parser);
                break;
            case "name":
                // A name not already consumed by authorOf, such as one under an Atom contributor,
                // also sets the author.
                item.author = text(parser);
                break;
            case "description":
            case "summary":
                item.description = text(parser);
                break;
            case "encoded":
            case "content":
                // media:content arrives here as "content" and carries its file in a url attribute;
                // content:encoded and Atom content carry the body as text.
                if (parser.getAttributeValue(null, "url") != null) {
                    media(parser, item); // media:content
                } else {
                    item.content = text(parser);
                }
                break;
            case "category":
                String term = parser.getAttributeValue(null, "term");
                // Atom puts the category in the term attribute and RSS puts it in the text; only
                // the last category is kept.
                item.category = term != null ? term : text(parser);
                break;
            case "enclosure":
                media(parser, item);
                break;
            case "thumbnail":
            case "image":
                // media:thumbnail uses url and other image elements may use href; with neither,
                // the icon stays as it was.
                String url = parser.getAttributeValue(null, "url");
                if (url == null) {
                    url = parser.getAttributeValue(null, "href");
                }
                if (url != null) {
                    item.icon = url;
                }
                break;
            default:
                break;
        }
    }

    /**
     * An enclosure or media:content: an image becomes the icon, anything else (video, audio,
     * stream) the item's media type.
     */
    private static void media(XmlPullParser parser, Item item) {
        String url = parser.getAttributeValue(null, "url");
        String type = parser.getAttributeValue(null, "type");
        String medium = parser.getAttributeValue(null, "medium");
        // For example, type "video/mp4" with no medium sets url_mimetype, while "image/jpeg" fills
        // the icon.
        boolean image = (type != null && type.startsWith("image/")) || "image".equals(medium);
        if (image) {
            // Here the first image wins, but a later thumbnail or image element still overwrites
            // the icon.
            if (item.icon == null) {
                item.icon = url;
            }
        } else if (type != null) {
            item.url_mimetype = type;
        }
    }

    /**
     * Reads up to the author's own end tag, so the main loop never sees a nested name element.
     */
    private static String authorOf(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        String name = null;
        int depth = parser.getDepth();
        for (int event = parser.next(); !(event == XmlPullParser.END_TAG && parser.getDepth() == depth); event = parser.next()) {
            if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG && "name".equals(parser.getName())) {
                name = text(parser);
            }
        }
        // A nested name wins; without one, all the text inside the element, trimmed, becomes the
        // author.
        return name != null ? name : text.toString().trim();
    }

    /**
     * The text of the current element (markup inside it, as in Atom's xhtml content, is skipped).
     */
    private static String text(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Reads up to the element's end tag, so the caller's loop continues after the element.
        StringBuilder text = new StringBuilder();
        int depth = parser.getDepth();
        for (int event = parser.next(); !(event == XmlPullParser.END_TAG && parser.getDepth() == depth); event = parser.next()) {
            // Entity references are kept, so their replacement text stays in the result.
            if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT || event == XmlPullParser.ENTITY_REF) {
                text.append(parser.getText());
            }
        }
        // Trimmed; an empty element gives an empty string, not null.
        return text.toString().trim();
    }

    /**
     * @return The date as UTC "yyyy-MM-dd HH:mm:ss", or null when it is in no known form.
     */
    static String utc(String value) {
        if (value == null) {
            return null;
        }
        for (String format : DATE_FORMATS) {
            try {
                // New formatters are made on each call, so no instance is shared between threads.
                SimpleDateFormat in = new SimpleDateFormat(format, Locale.US);
                // The UTC zone matters only for patterns without a zone, such as the date-only
                // form, which is read as midnight UTC.
                in.setTimeZone(TimeZone.getTimeZone("UTC"));
                // parse accepts a match at the start of the string and ignores any trailing text,
                // which is why the order in DATE_FORMATS matters.
                Date date = in.parse(value.trim());
                SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                out.setTimeZone(TimeZone.getTimeZone("UTC"));
                return out.format(date);
            } catch (ParseException ignored) {
            }
        }
        // No pattern matched, so the caller keeps any earlier date.
        return null;
    }
}
