/*
 * Static helpers that send user configuration changes and the login request through RequestTask
 * and turn the reply lines into a true or false result. Most change calls clear lastError and
 * return false when no user is logged in. They then build a path with the URL-encoded
 * GlobalContext.authKey and pass the reply to processResponse. processResponse lets
 * recordStatusLine turn an error status and the lines after it into lastError. login() sets
 * authKey and session.userName on success, which the other calls rely on.
 */
package unnamed;

import java.net.URLEncoder;
import java.util.Vector;

/**
 * Client-side calls to the user configuration servlet: watchlists, study sets,
 * spread formulas, chart styles, user preferences and login.
 **/
public class UserConfigService implements Fonts
{
    /**
     * Text of the last reported server error, or null; it is shared by all calls and reset at the
     * start of most of them.
     */
    public static String lastError = null;

    /**
     * add picks the additem action, otherwise delitem; symbols is sent URL-encoded as a single
     * parameter.
     */
    public static final boolean updateWatchlistItem(GlobalContext session, int watchlistId, String symbols, boolean add) {
        lastError = null;
        if(session.userName == null)
            return false;
        try {
            return processResponse(requestLines(
                new StringBuffer().append(add?"/servlet/UserConfigServer?realm=JC&version=1&action=userlist.additem":"/servlet/UserConfigServer?realm=JC&version=1&action=userlist.delitem")
                    .append("&authkey=").append(URLEncoder.encode(GlobalContext.authKey))
                    .append("&watchlistid=").append(watchlistId)
                    .append("&symbols=").append(URLEncoder.encode(symbols)).toString()));
        } catch (Exception e) {
            Log.error("UP.01: ", e, new StringBuffer().append(session.userName).append("|").append(symbols).append("|").append(add).toString());
            return false;
        }
    }

    /**
     * The tag is sent under the symbols parameter, with addtag or deltag chosen by add.
     */
    public static final boolean updateWatchlistTag(GlobalContext session, int watchlistId, String tag, boolean add) {
        lastError = null;
        if(session.userName == null)
            return false;
        try {
            return processResponse(requestLines(
                new StringBuffer().append(add?"/servlet/UserConfigServer?realm=JC&version=1&action=userlist.addtag":"/servlet/UserConfigServer?realm=JC&version=1&action=userlist.deltag")
                    .append("&authkey=").append(URLEncoder.encode(GlobalContext.authKey))
                    .append("&watchlistid=").append(watchlistId)
                    .append("&symbols=").append(URLEncoder.encode(tag)).toString()));
        } catch (Exception e) {
            Log.error("UP.02: ", e, new StringBuffer().append(session.userName).append("|").append(tag).append("|").append(add).toString());
            return false;
        }
    }

    /**
     * Shapes that are not ranged, or whose text is null, are left out; an empty list posts an
     * empty value.
     */
    public static final boolean saveTrendlines(GlobalContext session, String symbol, Vector shapes) {
        lastError = null;
        if(session.userName == null)
            return false;
        try {
            boolean first = true;
            String value = "";
            for(int i = 0; i < shapes.size(); i ++) {
                ChartShape shape = (ChartShape)shapes.elementAt(i);
                if(shape.isRanged()) {
                    String symbols = shape.toString();
                    if(symbols != null) {
                        // Each '+' is replaced by %2B before the whole value is URL-encoded again,
                        // so a shape text 'a+b' reaches the body as 'a%252Bb'.
                        while(symbols.indexOf('+') >= 0)
                            symbols = new StringBuffer().append(symbols.substring(0, symbols.indexOf('+'))).append("%2B").append(symbols.substring(symbols.indexOf('+') + 1)).toString();
                        // first keeps the separator off the front, so the texts A and B give
                        // 'A|B'.
                        value = new StringBuffer().append(value).append(first?"":"|").append(symbols).toString();
                        first = false;
                    }
                }
            }
            // symbol travels in the query and the joined shapes are posted in the body as the
            // value field.
            return processResponse(requestLinesPost(new StringBuffer().append(serverPath).append("&authkey=").append(URLEncoder.encode(GlobalContext.authKey)).append("&symbol=").append(URLEncoder.encode(symbol)).toString(),  new StringBuffer().append("value=").append(URLEncoder.encode(value)).toString()));
        } catch (Exception e) {
            Log.error("UP.03: ", e, new StringBuffer().append(session.userName).append("|").append(symbol).toString());
            return false;
        }
    }

    /**
     * The definition is posted in the body under value, and the title goes in the query as name.
     */
    public static final boolean saveStudySet(GlobalContext session, String title, String definition) {
        lastError = null;
        if(session.userName == null)
            return false;
        try {
            return processResponse(requestLinesPost(new StringBuffer().append("/servlet/UserConfigServer?realm=JC&version=1&action=studyset.save&authkey=").append(URLEncoder.encode(GlobalContext.authKey)).append("&name=").append(URLEncoder.encode(title)).toString(),  new StringBuffer().append("value=").append(URLEncoder.encode(definition)).toString()));
        } catch (Exception e) {
            Log.error("UP.04: ", e, new StringBuffer().append(session.userName).append("|").append(title).append("|").append(definition).toString());
            return false;
        }
    }

    public static final boolean deleteStudySet(GlobalContext session, String title) {
        lastError = null;
        if(session.userName == null)
            return false;
        try {
            return processResponse(requestLines(new StringBuffer().append("/servlet/UserConfigServer?realm=JC&version=1&action=studyset.delete&authkey=").append(URLEncoder.encode(GlobalContext.authKey)).append("&name=").append(URLEncoder.encode(title)).toString()));
        } catch (Exception e) {
            Log.error("UP.05: ", e, new StringBuffer().append(session.userName).append("|").append(title).toString());
            return false;
        }
    }

    /**
     * Both name and formula travel URL-encoded in the query, and no body is posted.
     */
    public static final boolean saveSpreadFormula(GlobalContext session, String title, String formula) {
        lastError = null;
        if(session.userName == null)
            return false;
        try {
            return processResponse(requestLines(new StringBuffer().append("/servlet/UserConfigServer?realm=JC&version=1&action=spreadformula.save&authkey=").append(URLEncoder.encode(GlobalContext.authKey)).append("&name=").append(URLEncoder.encode(title)).append("&formula=").append(URLEncoder.encode(formula)).toString()));
        } catch (Exception e) {
            Log.error("UP.06: ", e, new StringBuffer().append(session.userName).append("|").append(title).append("|").append(formula).toString());
            return false;
        }
    }

    public static final boolean deleteSpreadFormula(GlobalContext session, String title) {
        lastError = null;
        if(session.userName == null)
            return false;
        try {
            return processResponse(requestLines(new StringBuffer().append("/servlet/UserConfigServer?realm=JC&version=1&action=spreadformula.delete&authkey=").append(URLEncoder.encode(GlobalContext.authKey)).append("&name=").append(URLEncoder.encode(title)).toString()));
        } catch (Exception e) {
            Log.error("UP.07: ", e, new StringBuffer().append(session.userName).append("|").append(title).toString());
            return false;
        }
    }

    /**
     * Creates a watchlist named updateBinding.label and writes the server's id and name back into
     * updateBinding and its node.
     */
    public static final boolean createWatchlist(GlobalContext session, ViewBinding updateBinding) {
        lastError = null;
        if(session.userName == null)
            return false;
        try {
            Vector lines = requestLines(new StringBuffer().append("/servlet/UserConfigServer?realm=JC&version=1&action=userlist.create&authkey=").append(URLEncoder.encode(GlobalContext.authKey)).append("&watchlistname=").append(URLEncoder.encode(updateBinding.label)).toString());
            // The reply is scanned here rather than through processResponse; status lines still go
            // to recordStatusLine, but the id and name lines do not.
            if(lines != null)
                for(int i = 0; i < lines.size(); i ++) {
                    String line = (String)lines.elementAt(i);
                    if(line.startsWith("watchlist.id|")) {
                        // 'watchlist.id|' is 13 characters; the rest is parsed as the id, with 0
                        // as the fallback, and the node's label shows that id as text.
                        updateBinding.id = DateUtil.parseInt(line.substring(13), 0);
                        updateBinding.node.label = String.valueOf(updateBinding.id);
                    } else {
                       if(line.startsWith("watchlist.name|")) {
                            // "watchlist.name|" is 15 characters long. The name returned by the
                            // server replaces both the label and the node name.
                            updateBinding.node.name = updateBinding.label = line.substring(15);
                       } else {
                            recordStatusLine(line);
                       }
                   }
                }
            // A null reply leaves lastError null, so it counts as success and the binding is left
            // unchanged.
            return lastError == null;
        } catch (Exception e) {
            Log.error("UP.08: ", e, new StringBuffer().append(session.userName).append("|").append(updateBinding.label).toString());
            return false;
        }
    }

    public static final boolean deleteWatchlist(GlobalContext session, int watchlistId) {
        lastError = null;
        if(session.userName == null)
            return false;
        try {
            return processResponse(requestLines(new StringBuffer().append("/servlet/UserConfigServer?realm=JC&version=1&action=userlist.delete&authkey=").append(URLEncoder.encode(GlobalContext.authKey)).append("&watchlistid=").append(watchlistId).toString()));
        } catch (Exception e) {
            Log.error("UP.09: ", e, new StringBuffer().append(session.userName).append("|").append(watchlistId).toString());
            return false;
        }
    }


    /**
     * prefs is a '|'-separated list of key=value pairs saved as user preferences.
     */
    public static final boolean saveUserPrefString(GlobalContext session, String prefs) {
        return savePreferencesOrStyle(session, null, prefs);
    }

    /**
     * Wraps a single pair; a value containing '|' would be split into extra entries by
     * savePreferencesOrStyle.
     */
    public static final boolean saveUserPref(GlobalContext session, String key, String value) {
        return savePreferencesOrStyle(session, null, new StringBuffer().append(key).append("=").append(value).toString());
    }

    /**
     * A styleName switches the action from userpref.save to chartstyle.save, adds a name
     * parameter, and prefixes keys with 'chartstyle.' instead of 'jcpref.'.
     */
    public static final boolean savePreferencesOrStyle(GlobalContext session, String styleName, String prefs) {
        lastError = null;
        if(session.userName == null)
            return false;
        try {
            String fullPath = new StringBuffer().append(styleName != null? "/servlet/UserConfigServer?realm=JC&version=1&action=chartstyle.save":"/servlet/UserConfigServer?realm=JC&version=1&action=userpref.save").append("&authkey=").append(URLEncoder.encode(GlobalContext.authKey)).append(styleName != null? new StringBuffer().append("&name=").append(URLEncoder.encode(styleName)).toString() : "").toString();
            String values = "";
            String data[] = DateUtil.split(prefs, '|');
            for(int i = 0; i < data.length; i ++)
                if(data[i].trim().length() != 0) {
                    String item = new StringBuffer().append(styleName != null? "chartstyle.":"jcpref.").append(data[i].substring(0, data[i].indexOf('='))).toString();
                    String dataValue = data[i].substring(data[i].indexOf('=') + 1);
                    values = new StringBuffer().append(values).append("&").append(item).append("=").append(URLEncoder.encode(dataValue)).toString();
                }
            return processResponse(requestLinesPost(fullPath,  values));
        } catch (Exception e) {
            return false;
        }
    }

    public static final boolean removeChartStyle(GlobalContext session, String styleName) {
        if(session.userName == null)
            return false;
        try {
            return processResponse(requestLines(new StringBuffer().append("/servlet/UserConfigServer?realm=JC&version=1&action=chartstyle.remove&authkey=").append(URLEncoder.encode(GlobalContext.authKey)).append("&name=").append(URLEncoder.encode(styleName)).toString()));
        } catch (Exception e) {
            Log.error("UP.08: ", e, new StringBuffer().append(session.userName).append("|").append(styleName).toString());
            return false;
        }
    }

    /**
     * Returns true once a reply line carries an auth key; userName and encPassword are placed in
     * the query as given.
     */
    public static final boolean login(GlobalContext session, String userName, String encPassword) {
        boolean result = false;
        try {
            Vector lines = requestLines(new StringBuffer().append("/AuthServlet?action=login&partnerId=1&appId=2&license=YOUR_LICENSE_KEY&accountId=&username=").append(userName).append("&password=").append(encPassword).toString());
            for(int i = 0; i < lines.size(); i ++) {
                String line = (String)lines.elementAt(i);
                // '<authkey>' is 9 characters, so the key is the text between it and '</authkey>';
                // it becomes the static GlobalContext.authKey used by every later request, and the
                // user is recorded on the session.
                if(line.startsWith("<authkey>")) {
                    GlobalContext.authKey = line.substring(9, line.indexOf("</authkey>"));
                    session.userName = userName;
                    result = true;
                    continue;
                }
                // Only a server line seen while session.host is still null is used; the text after
                // 'server:' is cut at its first ':' and given a fixed domain suffix, so
                // 'server:ab:80' yields 'ab' plus that suffix.
                if(line.startsWith("server:") && session.host == null) {
                    session.host = line.substring(7, line.length());
                    int j = session.host.indexOf(":");
                    session.host = new StringBuffer().append(session.host.substring(0, j)).append(".dataserver.example").toString();
                }
            }
        } catch (Exception e) {}
        // Exceptions are swallowed, so result reflects whatever was parsed before a failure; a
        // null reply throws on size() and gives false.
        return result;
    }

    /**
     * Thin wrappers over RequestTask: fetch for calls that send only a path, and request when a
     * body is posted.
     */
    private static final Vector requestLines(String path) {
        return RequestTask.fetch(path);
    }

    private static final Vector requestLinesPost(String path, String postData) {
        return RequestTask.request(path, postData);
    }

    /**
     * A response.status line containing 'Error:' starts lastError from that word on, and later
     * lines other than response.end are appended after a newline; lines before any error are
     * ignored. Example: 'response.status|Error: bad', then 'x', then 'response.end' give 'Error:
     * bad', a newline and 'x'.
     */
    private static final void recordStatusLine(String line) {
        if(line.startsWith("response.status") && line.indexOf("Error:") >= 0)
            lastError = line.substring(line.indexOf("Error:"));
        else if(!line.startsWith("response.end") && lastError != null)
            lastError = new StringBuffer().append(lastError).append("\n").append(line).toString();
    }

    /**
     * A null reply scans nothing, so the result depends only on whether lastError is already null.
     */
    private static final boolean processResponse(Vector lines) {
        if(lines != null)
            for(int i = 0; i < lines.size(); i ++)
                recordStatusLine((String)lines.elementAt(i));
        return lastError == null;
    }

    public static final String getLastError() {
        return lastError;
    }
}
