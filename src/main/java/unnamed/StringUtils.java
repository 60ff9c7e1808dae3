/*
 * Text helpers for the Android UI: width and punctuation normalisation, map serialisation,
 * span-based highlighting and clickable text, URL and domain extraction, wrapping HTML into a full
 * page with viewport and styles, toasts and clipboard copy. The methods share no mutable state.
 * extractDomain builds on extractUrl and the domainSuffixes table, setClickableSpan relies on
 * LinkClickMovement to deliver clicks, and copyToClipboard reports through showToastResource.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * extractDomain tests one host label at a time, prefixed with a dot, against this list to
     * decide how far the domain reaches leftward.
     */
    private static String[] domainSuffixes = new String[]{".com", ".cn", ".uk", ".co", ".info", ".net", ".org", ".me", ".mobi",
            ".us", ".biz", ".xxx", ".ca", ".co.jp", ".com.cn", ".net.cn",
            ".org.cn", ".mx", ".tv", ".ws", ".ag", ".com.ag", ".net.ag",
            ".org.ag", ".am", ".asia", ".at", ".be", ".com.br", ".net.br",
            ".bz", ".com.bz", ".net.bz", ".cc", ".com.co", ".net.co",
            ".nom.co", ".de", ".es", ".com.es", ".nom.es", ".org.es",
            ".eu", ".fm", ".fr", ".gs", ".in", ".co.in", ".firm.in", ".gen.in",
            ".ind.in", ".net.in", ".org.in", ".it", ".jobs", ".jp", ".ms",
            ".com.mx", ".nl", ".nu", ".co.nz", ".net.nz", ".org.nz",
            ".se", ".tc", ".tk", ".tw", ".com.tw", ".idv.tw", ".org.tw",
            ".hk", ".co.uk", ".me.uk", ".org.uk", ".vg", ".com.au", ".au"};

    /**
     * replace full width punctuation and characters with half width ones
     *
     * @param input input
     * @return text
     */
    public static String normalize(String input) {
        // Punctuation is mapped and trimmed first, then the remaining full-width forms are shifted
        // to ASCII.
        String text = StringUtils.replaceFullWidthPunctuation(input);
        return StringUtils.toHalfWidth(text);
    }

    public static String toHalfWidth(String input) {
        if (TextUtils.isEmpty(input)) return input;
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // Example: full-width 'Ａ' is 65313, and subtracting 65248 gives 65, 'A'; the
            // ideographic space 12288 becomes a plain space.
            if (c[i] == 12288) {//12288 whitespace
                c[i] = (char) 32;
            } else if (c[i] > 65280 && c[i] < 65375) {//65281-65374 full width characters
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    public static String replaceFullWidthPunctuation(String input) {
        if (TextUtils.isEmpty(input)) return input;
        String content = input.replaceAll("【", "[")
                .replaceAll("】", "]")
                .replaceAll("！", "!")
                .replaceAll("：", ":");
        // Deletes both corner brackets outright, then trims the ends.
        Pattern pattern = Pattern.compile("[\\『\\』]");
        return pattern.matcher(content).replaceAll("").trim();
    }

    public static <T> String toJson(Map<String, T> map) {
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    /**
     * Values go in through StringBuilder.append without URL encoding, in the map's iteration
     * order. The index check puts '&' only between pairs, so {a=1, b=2} gives "a=1&b=2". A map
     * that CollectionUtils.isEmpty reports as empty gives "".
     */
    public static <T> String toQueryString(Map<String, T> map) {
        if (CollectionUtils.isEmpty(map)) return "";
        StringBuilder result = new StringBuilder();
        int index = 0;
        for (String key : map.keySet()) {
            index++;
            result.append(key);
            result.append("=");
            result.append(map.get(key));
            if (index < map.size()) {
                result.append("&");
            }
        }
        return result.toString();
    }

    public static SpannableStringBuilder highlightKeywords(CharSequence str, List<String> keywords) {
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        String regex = "";
        // Keywords are joined into one alternation without quoting, so [red, blue] gives
        // "red|blue" and regex metacharacters inside a keyword take effect.
        for (int i = 0; i < keywords.size(); i++) {
            String keyword = keywords.get(i);
            if (i < keywords.size() - 1) {
                regex += (keyword + "|");
            } else {
                regex += (keyword);
            }
        }
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // Each match gets a ClickableSpan that only restyles the text, with no underline and
            // an empty onClick, plus a ForegroundColorSpan in the same colour.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false); // 去掉下划线
                    ds.setColor(Color.parseColor("#F43459"));
                }

                @Override
                public void onClick(View widget) {
                }
            }, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#F43459")), start,
                    end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    public static SpannableStringBuilder highlightRegex(CharSequence regex, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Matches regex, then the shortest run of at least one character, then regex again, all
        // inside an atomic group. With regex "\*" on "a *b* c", the span covers "*b*", markers
        // included.
        Pattern pattern = Pattern.compile("(?>" + regex + ".+?" + regex + ")");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4d6b")), start,
                    end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    public static String buildHtmlDetail(String html) {
        html = html.replaceAll("<p><br></p>", "");
        Pattern pattern = Pattern.compile("<img.*?>");
        Matcher matcher = pattern.matcher(html);
        // The matcher keeps scanning the original string while html is rebuilt, and String.replace
        // wraps every occurrence of the matched tag text, not just this one.
        while (matcher.find()) {
            html = html.replace(matcher.group(),
                    "<div class=\"detail-image\">" + matcher.group() + "</div>");
        }

        // The prefix opens html, a head with viewport and styles, body and three divs, and the
        // return line closes them in reverse order after the content.
        String css = "<html><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/> " +
                "<head><style type=\"text/css\">" +
                ".item{border-color:#EF473A} .item:first-child{border-top:0}.popover .item:last-child{border-bottom:0} .item-body{border-width:0;padding-top:0}  img { max-width:95%;height:auto;} .rich_media_area_primary { position: relative; padding: 10px 15px 15px; background-color: #fff; } * {margin: 0;padding: 0;outline: 0;}" +
                ".detail-image {padding-bottom: 10px;background: #fff;width: 100%;overflow: hidden;text-align: center;}div {display: block;}p {line-height: 1.8em;margin-bottom: 16px;color: #444;word-wrap: break-word;word-break: break-all;}a, a:hover {text-decoration: none;}a {color: #5188a6;cursor: pointer;}" +
                "</style></head><body>" +
                "<div class=\"item item-body\"><div id=\"img-content\" class=\"rich_media_area_primary\"><div >";

        return css + html + "</div></div></div></body></html>";
    }

    public static void showToastMessage(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastResource(Context context, int resId) {
        String text = context.getString(resId);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static String extractUrl(String text) {
        if (TextUtils.isEmpty(text)) return null;
        String output = null;
        text = text.replace("http//", "http://").replace("https//", "https://");
        String links = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)";
        Pattern pattern = Pattern.compile(links);
        Matcher matcher = pattern.matcher(text.trim());
        if (matcher.find()) {
            output = matcher.group();
        }
        return output;
    }

    public static String fixUrlScheme(String url) {
        return url.replace("http//", "http://").replace("https//", "https://");
    }

    /**
     * Whether the text is url link
     *
     * @param text text information
     * @return result
     */
    @SuppressLint("DefaultLocale")
    public static boolean isUrl(String text) {
        // text must not be null. Spaces are removed, and the whole remaining string has to match.
        text = text.replaceAll(" ", "");
        String regex = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";
        return StringUtils.matchesRegex(regex, text);
    }

    public static String urlEncode(String content) {
        try {
            // If encoding fails, the exception is printed and the input is returned unchanged.
            content = URLEncoder.encode(content, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    public static SpannableStringBuilder colorSpan(CharSequence text, int color, int start, int end) {
        // start and end must lie within text, or setSpan throws IndexOutOfBoundsException.
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return style;
    }

    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) return false;
        for (char c : str.toCharArray()) {
            // Accepts digits and '-' in any position, so "-" and "1-2" count as numeric while
            // "1.5" and " 1" do not.
            if (c == '-' || (c >= '0' && c <= '9')) {
            } else {
                return false;
            }
        }
        return true;
    }

    public static boolean matchesRegex(String regex, String input) {
        // An empty regex or input gives false, and matches() needs the whole input to match, not
        // just a part.
        return !TextUtils.isEmpty(regex) && !TextUtils.isEmpty(input)
                && Pattern.compile(regex).matcher(input).matches();
    }

    /**
     * Extract domain information
     *
     * @param text domain text information
     * @return result domain
     */
    public static String extractDomain(String text) {
        if (TextUtils.isEmpty(text)) return "";
        String url = extractUrl(text.replace(" ", ""));
        if (TextUtils.isEmpty(url)) return "";
        try {
            // With no '/' past the scheme, indexOf returns -1, substring throws, and url stays
            // whole.
            url = url.substring(0, url.indexOf("/", 8));
        } catch (Exception e) {
        }
        String host = null;
        if (url.indexOf("http://") > -1 && !url.equals("http://")) {
            host = URI.create(url).getHost();
        }
        if (url.indexOf("https://") > -1 && !url.equals("https://")) {
            host = URI.create(url).getHost();
        }
        if ("www".equals(url.substring(0, 3)) && !url.equals("www")) {
            host = URI.create("http://" + url).getHost();
        }
        if (TextUtils.isEmpty(host)) return "";
        try {
            host = URLDecoder.decode(host, "utf-8");
        } catch (Exception e) {
        }

        StringBuilder result = new StringBuilder();
        String[] domains = host.split("\\.");
        for (int i = domains.length - 1; i >= 0; i--) {
            String urlNode = domains[i];
            // An empty label ends the walk and keeps only what was collected so far.
            if (TextUtils.isEmpty(urlNode)) break;
            String domain = "." + urlNode;
            if (CollectionUtils.contains(domainSuffixes, domain)) {
                result.insert(0, domain);
            } else {
                result.insert(0, domain);
                break;
            }
        }
        // replaceFirst treats "." as a regex that matches any character, which here removes the
        // leading dot of the first label.
        return result.toString().replaceFirst(".", "");
    }

    public static void copyToClipboard(Context context, String content) {
        ClipboardManager cm = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clipboard service or empty content, the failure toast is shown instead of
        // copying.
        if (cm == null || TextUtils.isEmpty(content)) {
            showToastResource(context, ResIds.Strings.copy_failed);
            return;
        }
        cm.setText(content.trim());
        showToastResource(context, ResIds.Strings.copy_success);
    }

    public static SpannableStringBuilder setClickableSpan(TextView tv, CharSequence text, int color,
                                                   int start, int end, ClickableSpan span) {
        SpannableStringBuilder textSpannable = new SpannableStringBuilder(text);
        textSpannable.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textSpannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Installs the shared LinkClickMovement so the span receives taps, but the caller still
        // has to set the returned text on tv.
        tv.setMovementMethod(LinkClickMovement.getInstance());
        return textSpannable;
    }
}
