/*
 * Static helpers shared by the app's screens. Typed getters and setters work on the default
 * SharedPreferences file, and a value stored under the wrong type is dropped and replaced. Song
 * lists are kept as single preference strings, one entry per line joined with "\r\n". Each list
 * method splits with parseLines and writes back through setUserPreference_String. The rest maps
 * theme names and font-size labels to colours, drawables and CSS, and shortens dialogs and toasts.
 */
package com.alremex.kinhphat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

public class Utilities {
    /**
     * isLive picks which of two ID strings each ad field below takes; the fields are set once at
     * class load, so changing isLive later does not change them.
     */
    static boolean isLive = true;
    static String adUnitID_Banner = isLive ? "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" : "ca-app-pub-3940256099942544/6300978111";
    static String adUnitID_Interstitial = isLive ? "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" : "ca-app-pub-3940256099942544/1033173712";

    /**
     * Upper bound on the recent-songs list, enforced by addToRecentSongs and
     * removeFromRecentSongs.
     */
    static int maxRecent = 50;
    static int adThreshold = 30;
    static int ratingThreshold = 50;
    static int vibrateDuration = 50;
    static int vibrateLongDuration = 1000;
    static int initialPageSize = 18;
    static int subsequentPageSize = 30;
    static int readyDuration = 3000;
    static int applauseDuration = 3000;
    static int exerciseTolerance = 1000;
    static int skipArraySize = 5;

    /**
     * True even when the stored value has a type the typed getters would reject.
     */
    public static boolean isKeyExistingInUserPreferences(Context context, String Key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.contains(Key);
    }

    public static int getUserPreference_Int(Context context, String Key, int defaultInt) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int setting;
        try {
            setting = prefs.getInt(Key, defaultInt);
        } catch (Exception e) {
            //Stored value has another type: drop it and read the default
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(Key);
            editor.apply();
            // apply updates the in-memory map at once, so this read no longer sees the removed key
            // and returns defaultInt.
            setting = prefs.getInt(Key, defaultInt);
        }
        return setting;
    }

    /**
     * Writes are asynchronous through apply. On an exception the key is removed and the value is
     * put again with the same editor.
     */
    public static void setUserPreference_Int(Context context, String Key, int newInt) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        try {
            editor.putInt(Key, newInt);
            editor.apply();
        } catch (Exception e) {
            editor.remove(Key);
            editor.apply();
            editor.putInt(Key, newInt);
            editor.apply();
        }
    }

    /**
     * defaultString may be null; the list methods pass null and parseLines treats it as an empty
     * list.
     */
    public static String getUserPreference_String(Context context, String Key, String defaultString) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String setting;
        try {
            setting = prefs.getString(Key, defaultString);
        } catch (Exception e) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(Key);
            editor.apply();
            setting = prefs.getString(Key, defaultString);
        }
        return setting;
    }

    public static void setUserPreference_String(Context context, String Key, String newString) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        try {
            editor.putString(Key, newString);
            editor.apply();
        } catch (Exception e) {
            editor.remove(Key);
            editor.apply();
            editor.putString(Key, newString);
            editor.apply();
        }
    }

    public static boolean getUserPreference_Boolean(Context context, String Key, boolean defaultBoolean) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean setting;
        try {
            setting = prefs.getBoolean(Key, defaultBoolean);
        } catch (Exception e) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(Key);
            editor.apply();
            setting = prefs.getBoolean(Key, defaultBoolean);
        }
        return setting;
    }

    public static void setUserPreference_Boolean(Context context, String Key, boolean newBoolean) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        try {
            editor.putBoolean(Key, newBoolean);
            editor.apply();
        } catch (Exception e) {
            editor.remove(Key);
            editor.apply();
            editor.putBoolean(Key, newBoolean);
            editor.apply();
        }
    }

    /**
     * After removal, the next typed get returns whatever default its caller passes.
     */
    public static void resetUserPreference(Context context, String Key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(Key);
        editor.apply();
    }

    /**
     * A single OK button that only dismisses the dialog. The two overloads below fill in a fixed
     * title and, for alertError, a fixed message.
     */
    public static void alert(Context context, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    public static void alert(Context context, String message) {
        alert(context, "Thông Báo", message);
    }

    public static void alertError(Context context) {
        alert(context, "Thông Báo", "Chương trình bị lỗi.");
    }

    public static void showToast(Context context, String message) {
        // Uses the application context rather than the caller's, and always shows for LENGTH_LONG.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Strips quotes, turns line breaks and tabs into spaces, pads commas, collapses space runs,
     * then trims commas and spaces at both ends. Trace: ` "Hi",\tthere\n` becomes ` Hi, there `,
     * then ` Hi ,  there `, then ` Hi , there `, and finally `Hi , there`.
     */
    public static String cleanUpSong(String song) {
        song = song.replace("\"", "");
        song = song.replace("'", "");
        song = song.replace("\n", " ");
        song = song.replace("\t", " ");
        song = song.replace(",", " , ");
        song = song.replaceAll("[ ]{2,}", " ");
        song = song.replaceAll("^[, \n]{1,}", "");
        song = song.replaceAll("[, \n]{1,}$", "");
        return song;
    }

    /**
     * Splits on spaces through parseLines, which drops empty pieces, so runs of spaces collapse to
     * one. For example "hELLO  world" gives "Hello World". Empty or null input gives "".
     */
    public static String capitalizeWords(String myWords) {
        ArrayList<String> myWordsArrayList = parseLines(myWords.replace(" ", "\r\n"));
        String formattedText = "";
        for (String b : myWordsArrayList) {
            String wordCapitalizeFirst = b.substring(0, 1);
            String wordFollow = b.length() == 1 ? "" : b.substring(1);
            if (formattedText.equals("")) {
                formattedText += wordCapitalizeFirst.toUpperCase() + wordFollow.toLowerCase();
            } else {
                formattedText += " " + wordCapitalizeFirst.toUpperCase() + wordFollow.toLowerCase();
            }
        }
        return formattedText;
    }

    public static String getSongPrefix(String songName) {
        // Only the first character is examined; an empty name makes substring throw
        // StringIndexOutOfBoundsException.
        songName = songName.substring(0, 1);
        //Remove accents for easier conversion
        songName = songName.replaceAll("À|Á|Ạ|Ả|Ã|Â|Ầ|Ấ|Ậ|Ẩ|Ẫ|Ă|Ằ|Ắ|Ặ|Ẳ|Ẵ", "A");
        songName = songName.replaceAll("È|É|Ẹ|Ẻ|Ẽ|Ê|Ề|Ế|Ệ|Ể|Ễ", "E");
        songName = songName.replaceAll("Ì|Í|Ị|Ỉ|Ĩ", "I");
        songName = songName.replaceAll("Ò|Ó|Ọ|Ỏ|Õ|Ô|Ồ|Ố|Ộ|Ổ|Ỗ|Ơ|Ờ|Ớ|Ợ|Ở|Ỡ", "O");
        songName = songName.replaceAll("Ù|Ú|Ụ|Ủ|Ũ|Ư|Ừ|Ứ|Ự|Ử|Ữ", "U");
        songName = songName.replaceAll("Ỳ|Ý|Ỵ|Ỷ|Ỹ", "Y");
        songName = songName.replaceAll("Đ", "D");
        songName = songName.replaceAll("à|á|ạ|ả|ã|â|ầ|ấ|ậ|ẩ|ẫ|ă|ằ|ắ|ặ|ẳ|ẵ", "a");
        songName = songName.replaceAll("è|é|ẹ|ẻ|ẽ|ê|ề|ế|ệ|ể|ễ", "e");
        songName = songName.replaceAll("ì|í|ị|ỉ|ĩ", "i");
        songName = songName.replaceAll("ò|ó|ọ|ỏ|õ|ô|ồ|ố|ộ|ổ|ỗ|ơ|ờ|ớ|ợ|ở|ỡ", "o");
        songName = songName.replaceAll("ù|ú|ụ|ủ|ũ|ư|ừ|ứ|ự|ử|ữ", "u");
        songName = songName.replaceAll("ỳ|ý|ỵ|ỷ|ỹ", "y");
        songName = songName.replaceAll("đ", "d");

        // The upper-cased character is compared with 'A' to 'Z', so lower-case letters pass as
        // well and are returned still lower-case: "ánh" gives "a", "Ánh" gives "A".
        boolean isAlphabet = false;
        char myChar = 'A';
        while (myChar <= 'Z') {
            if (songName.toUpperCase().equals(String.valueOf(myChar))) {
                isAlphabet = true;
                break;
            }
            myChar++;
        }
        // Any first character that is not a plain or accented Latin letter, such as a digit,
        // collapses to the shared bucket "09".
        if (!isAlphabet) {
            songName = "09";
        }

        return songName;
    }

    /**
     * Puts song at the front and drops any earlier copy of it, so it is never listed twice. For
     * example "B\r\nA\r\nC" plus "A" gives "A\r\nB\r\nC". With no stored value the list becomes
     * just song.
     */
    public static void addToRecentSongs(Context context, String PreferenceKey, String song) {
        String listContent = getUserPreference_String(context, PreferenceKey, null);
        ArrayList<String> array = parseLines(listContent);
        ArrayList<String> array_New = new ArrayList<>();
        array_New.add(song);
        for (String a : array) {
            // The check runs before each add, so the new list never exceeds maxRecent entries,
            // counting the song just added.
            if (array_New.size() >= maxRecent)
                break;
            if (!a.equals(song))
                array_New.add(a);
        }
        // Join with "\r\n" and no trailing separator; an empty list stores "" rather than removing
        // the key.
        String listContent_New = "";
        for (String a : array_New) {
            if (!listContent_New.equals("")) {
                listContent_New += "\r\n";
            }
            listContent_New += a;
        }
        Utilities.setUserPreference_String(context, PreferenceKey, listContent_New);
    }

    /**
     * Same rebuild as addToRecentSongs without the new entry, so a list longer than maxRecent is
     * also cut down here.
     */
    public static void removeFromRecentSongs(Context context, String PreferenceKey, String song) {
        String listContent = getUserPreference_String(context, PreferenceKey, null);
        ArrayList<String> array = parseLines(listContent);
        ArrayList<String> array_New = new ArrayList<>();
        for (String a : array) {
            if (array_New.size() >= maxRecent)
                break;
            if (!a.equals(song))
                array_New.add(a);
        }
        String listContent_New = "";
        for (String a : array_New) {
            if (!listContent_New.equals("")) {
                listContent_New += "\r\n";
            }
            listContent_New += a;
        }
        Utilities.setUserPreference_String(context, PreferenceKey, listContent_New);
    }

    /**
     * Unlike the other list methods, this takes the current list from the caller rather than
     * reading PreferenceKey, and it has no length cap.
     */
    public static void addToUserSongs(Context context, String PreferenceKey, String listContent, String song) {
        ArrayList<String> array = parseLines(listContent);
        ArrayList<String> array_New = new ArrayList<>();
        array_New.add(song);
        for (String a : array) {
            if (!a.equals(song))
                array_New.add(a);
        }
        String listContent_New = "";
        for (String a : array_New) {
            if (!listContent_New.equals("")) {
                listContent_New += "\r\n";
            }
            listContent_New += a;
        }
        Utilities.setUserPreference_String(context, PreferenceKey, listContent_New);
    }

    public static void removeFromUserSongs(Context context, String PreferenceKey, String song) {
        String listContent = getUserPreference_String(context, PreferenceKey, null);
        ArrayList<String> array = parseLines(listContent);
        ArrayList<String> array_New = new ArrayList<>();
        for (String a : array) {
            if (!a.equals(song))
                array_New.add(a);
        }
        String listContent_New = "";
        for (String a : array_New) {
            if (!listContent_New.equals("")) {
                listContent_New += "\r\n";
            }
            listContent_New += a;
        }
        Utilities.setUserPreference_String(context, PreferenceKey, listContent_New);
    }

    /**
     * Concatenates the lists stored under "String_<SongType>_A" through "_Z" and then "_09", in
     * that order. Empty keys are skipped, so no blank lines are produced.
     */
    public static String getAllUserSongs(Context context, String SongType) {
        String song = "";

        char myChar = 'A';
        while (myChar <= 'Z') {
            String myPrefix = String.valueOf(myChar);
            String songs_Temp = Utilities.getUserPreference_String(context, "String_" + SongType + "_" + myPrefix, "");
            if (!songs_Temp.equals("")) {
                if (song.equals("")) {
                    song = songs_Temp;
                } else {
                    song = song + "\r\n" + songs_Temp;
                }
            }
            myChar++;
        }
        String songs_Temp = Utilities.getUserPreference_String(context, "String_" + SongType + "_" + "09", "");
        if (!songs_Temp.equals("")) {
            if (song.equals("")) {
                song = songs_Temp;
            } else {
                song = song + "\r\n" + songs_Temp;
            }
        }
        return song;
    }

    /**
     * The three theme methods share the same five names and fall back to the first colour for any
     * other name. A new theme must be added to all three. A null name throws NullPointerException
     * from the string switch.
     */
    public static int getThemeColor(String ThemeColor) {
        int colorId;
        switch (ThemeColor) {
            case "Xanh Dương":
                colorId = Color.parseColor("#136eb7");
                break;
            case "Cam":
                colorId = Color.parseColor("#db5d23");
                break;
            case "Xanh Lá Cây":
                colorId = Color.parseColor("#006401");
                break;
            case "Đỏ":
                colorId = Color.parseColor("#d51c3c");
                break;
            case "Tím":
                colorId = Color.parseColor("#81007f");
                break;
            default:
                colorId = Color.parseColor("#136eb7");
                break;
        }
        return colorId;
    }

    /**
     * Returns a drawable resource ID, not a colour value, chosen by the same theme names.
     */
    public static int getThemeColorForSet(String ThemeColor) {
        int colorId;
        switch (ThemeColor) {
            case "Xanh Dương":
                colorId = R.drawable.set_blue;
                break;
            case "Cam":
                colorId = R.drawable.set_orange;
                break;
            case "Xanh Lá Cây":
                colorId = R.drawable.set_green;
                break;
            case "Đỏ":
                colorId = R.drawable.set_red;
                break;
            case "Tím":
                colorId = R.drawable.set_purple;
                break;
            default:
                colorId = R.drawable.set_blue;
                break;
        }
        return colorId;
    }

    /**
     * Returns the same colours as getThemeColor, but as CSS hex strings for HTML pages.
     */
    public static String getThemeColorForHtml(String ThemeColor) {
        String colorString;
        switch (ThemeColor) {
            case "Xanh Dương":
                colorString = "#136eb7";
                break;
            case "Cam":
                colorString = "#db5d23";
                break;
            case "Xanh Lá Cây":
                colorString = "#006401";
                break;
            case "Đỏ":
                colorString = "#d51c3c";
                break;
            case "Tím":
                colorString = "#81007f";
                break;
            default:
                colorString = "#136eb7";
                break;
        }
        return colorString;
    }

    /**
     * A fixed centred page that tells the user to try again.
     */
    public static String BuildHtmlString_TryAgain() {
        String htmlString = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" /><title></title></head>";
        htmlString += "<body style='margin: 0; padding: 0;'><br><div style='text-align: center;'><br>";
        htmlString += "<br>Vui lòng thử lại.";
        htmlString += "</div><br>";
        htmlString += "</body>";
        htmlString += "</html>";
        return htmlString;
    }

    /**
     * CRLF is normalised to LF before splitting, so both separators work, and empty lines are
     * dropped. For example "A\r\n\r\nB" gives [A, B], and null gives an empty list.
     */
    public static ArrayList<String> parseLines(String listContent) {
        ArrayList<String> array = new ArrayList<>();
        if (!isStringNullOrEmpty(listContent)) {
            listContent = listContent.replace("\r\n", "\n");
            String[] tempArray = listContent.split("\n");
            for (String b : tempArray) {
                if (!isStringNullOrEmpty(b))
                    array.add(b);
            }
        }
        return array;
    }

    public static Boolean isStringNullOrEmpty(String text) {
        if (text == null)
            return true;
        return text.isEmpty();
    }

    /**
     * parseDouble also accepts forms like "1e3", "NaN" and surrounding whitespace. A null argument
     * throws NullPointerException, which this catch does not handle.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    public static String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }

    /**
     * Returns 0 both for a match at index 0 and for no match at all.
     */
    public static int getArrayAdapterIndex(ArrayAdapter<String> arrayAdapter, String compareValue) {
        int spinnerPosition = 0;
        for (int i = 0; i < arrayAdapter.getCount(); i++) {
            if (arrayAdapter.getItem(i).equals(compareValue)) {
                spinnerPosition = i;
                break;
            }
        }
        return spinnerPosition;
    }

    public static String getValue(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Scales each RGB channel by value and keeps alpha: below 1 darkens with a floor of 0, at or
     * above 1 brightens with a cap of 255. For example 0x136eb7 (19,110,183) times 0.8 gives
     * (15,88,146).
     */
    public static int getSimilarColor(int Color, float value) {
        int a = android.graphics.Color.alpha(Color);
        int r = android.graphics.Color.red(Color);
        int g = android.graphics.Color.green(Color);
        int b = android.graphics.Color.blue(Color);
        if (value < 1) {
            return android.graphics.Color.argb(a, Math.max((int) (r * value), 0), Math.max((int) (g * value), 0), Math.max((int) (b * value), 0));
        } else {
            return android.graphics.Color.argb(a, Math.min((int) (r * value), 255), Math.min((int) (g * value), 255), Math.min((int) (b * value), 255));
        }
    }

    /**
     * Builds a throwaway TextView to read the theme's default text size in pixels, then converts
     * it to sp.
     */
    public static float getTextSizeInSP(Context context) {
        TextView textView = new TextView(context);
        float textSizeInPixels = textView.getTextSize();
        return pixelsToSp(context, textSizeInPixels);
    }

    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * Maps the same size labels as getFontSizeCss to levels 0 to 2; an unknown label gives 0.
     */
    public static int getFontSizeSK(String FontSize) {
        int FontSizeLevel;
        switch (FontSize) {
            case "100%":
                FontSizeLevel = 0;
                break;
            case "150%":
                FontSizeLevel = 1;
                break;
            case "200%":
                FontSizeLevel = 2;
                break;
            default:
                FontSizeLevel = 0;
                break;
        }
        return FontSizeLevel;
    }
    
    /**
     * Unknown labels fall back to "1em", the same as "100%".
     */
    public static String getFontSizeCss(String FontSize) {
        String FontSizeNew;
        switch (FontSize) {
            case "100%":
                FontSizeNew = "1em";
                break;
            case "150%":
                FontSizeNew = "1.5em";
                break;
            case "200%":
                FontSizeNew = "2em";
                break;
            default:
                FontSizeNew = "1em";
                break;
        }
        return FontSizeNew;
    }
}
