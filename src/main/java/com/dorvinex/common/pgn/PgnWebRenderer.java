/*
 * Shows a game's notation as HTML in a WebView and drives highlighting and scrolling through
 * javascript URLs. showPosition reloads the whole page, with an opening label built from the
 * controller followed by HTML from the comment formatter. scrollToCurrent reads the static
 * PgnBoardController.currentGame. It then resets the highlight, highlights the current anchor and
 * scrolls to it, in that order. The highlight scripts come from the formatter, which is given a
 * string resource named by resId.
 */
package com.dorvinex.common.pgn;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dorvinex.common.controller.BoardController;
import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.common.controller.PgnCommentFormatter;
import com.dorvinex.eco.ECOVO;

public class PgnWebRenderer {

    private static final String TAG = PgnWebRenderer.class.getSimpleName();
    private WebView webView;
    private PgnCommentFormatter generator;
    private final Context context;
    private final int resId;
    /**
     * Name of the asset file that showPosition links as the page stylesheet.
     */
    private String cssName;

    /**
     * Reusable buffer for building the ECO label.
     */
    private StringBuilder builder = new StringBuilder();

    public PgnWebRenderer(WebView webView, PgnCommentFormatter generator,
                          Context context, final int resId, final String cssName) {
        this.webView = webView;
        this.generator = generator;
        this.context = context;
        this.resId = resId;
        this.cssName = cssName;
    }

    /**
     * Produces eco, space, varName, space; for example eco "B20" and varName "Sicilian" give "B20
     * Sicilian ". If there is no controller, no sounds object, a failed lookup or no match, the
     * label is empty, so the page shows notation only. The shared builder makes this unsuitable
     * for concurrent calls.
     */
    private String buildEcoLabel(chesspresso.a.a game, BoardController controller) {
        if (controller != null && controller.sounds != null) {
            ECOVO ecovo = null;
            try {
                ecovo = controller.sounds.findOpening(game);
            } catch (Exception e) {
            }
            if (ecovo != null) {
                builder.append(ecovo.eco).append(' ').append(ecovo.varName)
                        .append(' ');
                String ecoStr = builder.toString();
                // reset builder for reuse
                builder.delete(0, builder.length());
                return ecoStr;
            }
        }
        return "";
    }

    public void scrollToCurrent() {
        if (PgnBoardController.currentGame == null || webView == null) {
            return;
        }
        // The value from currentGame.c() is turned into text. "0" scrolls to the top; any other
        // value is used as the anchor name.
        String currentMove = String.valueOf(PgnBoardController.currentGame.c());
        if ("0".equals(currentMove)) {
            webView.scrollTo(0, 0);
        } else if (!TextUtils.isEmpty(currentMove)) {
            // The reset runs before the new highlight so that only the current anchor stays
            // marked, and scrolling comes last.
            loadHeader();
            loadHeaderWithTitle(currentMove);
            scrollToAnchor(currentMove);
        }

    }

    /**
     * The asset base URL lets the relative stylesheet link resolve. An IllegalArgumentException
     * from building or loading the page is swallowed, which leaves the previous content in place.
     */
    public void showPosition(int moveNum, boolean white, chesspresso.a.a game,
                             BoardController controller) {
        try {
            if (webView != null) {
                String cssLink = "<link rel=\"stylesheet\" href=\"file:///android_asset/" + cssName + "\" type=\"text/css\"></link>";
                String localeUrl = "file:///android_asset/";
                String ecoStr = buildEcoLabel(game, controller);
                String boardText = generator.buildHtml(game, moveNum, 0, false);
                webView.loadDataWithBaseURL(localeUrl, "<html><head>" + cssLink
                        + "</head><body>" + ecoStr + boardText + "</body></html>", "text/html", "utf-8", null);
                // A transparent background lets the surrounding view show through the page.
                webView.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (IllegalArgumentException ex) {
            // ignored
        }

    }

    /**
     * Takes the first element with this name and sums offsets up the parent chain to get its page
     * position. It then scrolls so the element sits near mid-screen. For example, an element at
     * y=1200 in an 800-pixel window gives a scroll to 1200-(400-10)=810.
     */
    public void scrollToAnchor(String anchor) {
        webView.loadUrl("javascript: (function scroll() { var elem = document.getElementsByName('" + anchor
                + "')[0]; var x = 0; var y = 0; while (elem != null) { x += elem.offsetLeft; y += elem.offsetTop; elem = elem.offsetParent;} window.scrollTo(x, y - (window.innerHeight/2 - 10)); })()");
    }

    /**
     * The script is loaded only when the formatter returns a non-empty builder.
     */
    public void loadHeader() {
        if (webView != null) {
            StringBuilder etemp = generator.buildResetHighlightScript(context
                    .getResources().getString(resId));
            if (etemp != null && etemp.length() > 0) {
                webView.loadUrl(etemp.toString());
            }
        }
    }

    public void loadHeaderWithTitle(String anchor) {
        if (webView != null) {
            StringBuilder etemp = generator.buildHighlightScript(anchor,
                    context.getResources().getString(resId));
            if (etemp != null && etemp.length() > 0) {
                webView.loadUrl(etemp.toString());
            }
        }
    }

}
