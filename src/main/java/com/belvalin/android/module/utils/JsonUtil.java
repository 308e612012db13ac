/*
 * Pretty-prints a JSON string and turns backslash escapes back into characters, working one
 * character at a time in both cases. formatJson keeps one integer, depth, as its only state. It
 * starts a new line after each opening bracket and each unescaped comma, and before each closing
 * bracket. It then calls indent to put depth tabs at the start of that line. Quotes are not
 * tracked, so brackets and commas inside string values are split the same way. unescapeUnicode
 * stands alone and shares nothing with formatJson.
 */
package com.belvalin.android.module.utils;

/**
 * json相关所有的方法
 */

public class JsonUtil {
    /**
     * json字符串格式化
     *
     * @param json json字符串
     * @return 返回格式化后美观的json字符串
     */
    public static String formatJson(String json) {
        // Null and empty input both return an empty string instead of throwing.
        if (json == null || "".equals(json)) return "";
        StringBuilder result = new StringBuilder();
        // depth counts the brackets opened so far and not yet closed. Example: {"a":[1,2]} comes
        // out as {, then tab "a":[, then two tabs 1, then two tabs 2, then tab ], then }.
        int depth = 0;
        char current = 0;

        //遍历输入字符串。
        for (int i = 0; i < json.length(); i++) {
            //1、获取当前字符。
            current = json.charAt(i);

            //2、如果当前字符是前方括号、前花括号做如下处理：
            if ((current == '[') || (current == '{')) {
                //（1）打印：当前字符。
                result.append(current);

                //（2）前方括号、前花括号，的后面必须换行。打印：换行。
                result.append('\n');

                //（3）每出现一次前方括号、前花括号；缩进次数增加一次。打印：新行缩进。
                ++depth;
                indent(depth, result);

                //（4）进行下一次循环。
                continue;
            }

            //3、如果当前字符是后方括号、后花括号做如下处理：
            if ((current == ']') || (current == '}')) {
                //（1）后方括号、后花括号，的前面必须换行。打印：换行。
                result.append('\n');

                //（2）每出现一次后方括号、后花括号；缩进次数减少一次。打印：缩进。
                --depth;
                // Extra closing brackets make depth negative. indent then appends nothing.
                indent(depth, result);

                //（3）打印：当前字符。
                result.append(current);

                //（4）继续下一次循环。
                continue;
            }

            //4、如果当前字符是逗号。逗号后面换行，并缩进，不改变缩进次数。
            if ((current == ',')) {
                //如果这个逗号前面不是转义符 就加上换行
                if ((i == 0) || (json.charAt(i - 1) != '\\')) {
                    // The i == 0 check comes first, so charAt(i - 1) is never read at index -1.
                    // The line after the comma keeps the current depth.
                    result.append(current);
                    result.append('\n');
                    indent(depth, result);
                } else {
                    //否则就只加逗号
                    result.append(current);
                }
                continue;
            }

            //5、打印：当前字符。
            result.append(current);
        }

        return result.toString();
    }

    /**
     * json多缩进
     *
     * @param depth 一级是一个\t
     */
    private static void indent(int depth, StringBuilder builder) {
        for (int i = 0; i < depth; i++) {
            builder.append('\t');
        }
    }

    /**
     * 将unicode转义序列转换为对应字符
     * @param theString 待处理的字符串
     * @return 转换后的字符串
     */
    public static String unescapeUnicode(String theString) {
        char aChar;
        // Unlike formatJson, null input throws here, at theString.length().
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer(len);
        for (int x = 0 ; x < len ; ) {
            aChar = theString.charAt(x++);
            if (aChar == '\\') {
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int i = 0 ; i < 4 ; i++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
                            case '0': case '1': case '2': case '3': case '4':
                            case '5': case '6': case '7': case '8': case '9':
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a': case 'b': case 'c':
                            case 'd': case 'e': case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A': case 'B': case 'C':
                            case 'D': case 'E': case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                // Any character outside 0-9, a-f and A-F among the four throws, so
                                // the whole call fails and no partial result is returned.
                                throw new IllegalArgumentException(
                                        "Malformed   \\uxxxx   encoding.");
                        }
                    }
                    // Four hex digits hold at most 16 bits, so the cast to char loses nothing.
                    outBuffer.append((char) value);

                } else {
                    // Only t, r, n and f are mapped to control characters. Any other escaped
                    // character, such as a quote or a backslash, is kept and its backslash is
                    // dropped.
                    if (aChar == 't')
                        aChar = '\t';
                    else if (aChar == 'r')
                        aChar = '\r';
                    else if (aChar == 'n')
                        aChar = '\n';
                    else if (aChar == 'f')
                        aChar = '\f';
                    outBuffer.append(aChar);
                }
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }
}
