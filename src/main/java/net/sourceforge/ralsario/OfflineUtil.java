/*
 * Reads a whole UTF-8 text file into one String, and returns an empty string when the file does
 * not exist.
 */
package net.sourceforge.ralsario;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class OfflineUtil {

    public static String readJson(String path) {

        String jsonData = "";
        File jsonFile = new File(path);
        BufferedReader bufferedReaderJson = null;
        try {
            if (jsonFile.exists()) {
                bufferedReaderJson = new BufferedReader(new InputStreamReader(new FileInputStream(jsonFile), "UTF-8"));
                String strLine = "";
                while ((strLine = bufferedReaderJson.readLine()) != null) {
                    // readLine strips line terminators, so lines are joined with nothing between
                    // them; for example the lines "{" and "}" give "{}".
                    jsonData += strLine;
                }
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is still returned, so the caller cannot
            // tell a partial result from a complete one.
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReaderJson != null) {
                    // Closing in finally releases the file even when reading fails; the null check
                    // covers the missing-file case, where no reader was opened.
                    bufferedReaderJson.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return jsonData;
    }

}
