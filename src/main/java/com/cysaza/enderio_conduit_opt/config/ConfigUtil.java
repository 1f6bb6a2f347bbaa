package com.cysaza.enderio_conduit_opt.config;

import java.util.Locale;

public class ConfigUtil {
    /**
     * The language is read once at class load, so changing the default Locale later does not
     * switch the comment language.
     */
    private static final boolean IS_ZH = Locale.getDefault().getLanguage().toLowerCase(Locale.ROOT).contains("zh");

    /**
     * 根据 JVM 默认语言环境返回对应的字符串数组，
     * 语言为中文时返回中文配置注释
     *
     * @param eng 英文数组
     * @param zh  中文数组
     * @return 当前语言环境匹配的数组
     */
    public static String[] localized(String[] eng, String[] zh) {
        // Both arrays must exist; whichever is returned becomes the comment lines of a config
        // entry.
        return IS_ZH ? zh : eng;
    }
}
