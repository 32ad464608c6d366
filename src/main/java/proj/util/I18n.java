/*
 * Loads one key-value table from the asset manager when the class is first used, then answers
 * lookups from it. The language code is fixed to "en", so code_en.properties is read, and if that
 * asset throws FileNotFoundException, code_zh.properties is loaded instead. getString turns each
 * stored value's ISO-8859-1 characters back into UTF-8 text and fills {n} placeholders; getText
 * and c pass straight to it.
 */
package proj.util;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

/**
 * 国际化
 */
public class I18n {
    private static Properties properties = null;

    private static String region; // 国家或地区
    private static String language; // 语言

    static {
        InputStream is;
        try {
            region = Locale.getDefault().getCountry();
            language = "en";
            System.out.println("language is " + language);
            is = Resources.getAssetManager().open("code_" + language + ".properties");
            if (is == null) {
                is = Resources.getAssetManager().open("code_en.properties");
            }
            properties = new Properties();
            properties.load(is);
            is.close();
        } catch (FileNotFoundException ex) {
            try {
                is = Resources.getAssetManager().open("code_zh.properties");
                properties = new Properties();
                properties.load(is);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getString(String key, Object... args) {
        String v;
        try {
            // If both loads failed, properties is null, this throws, and the outer catch returns
            // "".
            v = properties.getProperty(key);
            if (v == null) {
                v = null;
            } else {
                try {
                    // Properties.load reads bytes as ISO-8859-1, so UTF-8 "é" (0xC3 0xA9) arrives
                    // as "Ã©" and is rebuilt here as "é".
                    v = new String(v.getBytes("iso-8859-1"), "utf-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (args != null) {
                    // For example, "Hi {0}" with "Bob" gives "Hi Bob".
                    v = MessageFormat.format(v, args);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            v = "";
        }
        return v;

    }

    /**
     * 根据资源key获取值
     *
     * @param key 资源key
     * @return 对应的值，如果没有值则返回 null，出错时返回空字符串
     */
    public static String getText(String key, Object... objects) {
        return getString(key, objects);
    }

    /**
     * 同 getText
     */
    public static String c(String key, Object... objects) {
        return getString(key, objects);
    }
}
