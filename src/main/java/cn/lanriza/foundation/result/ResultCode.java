/*
 * Lists result codes as six-digit strings with short messages, grouped by their leading digits.
 * 000xxx is success, 8002xx covers sending and connections, 8004xx files and IO, and 8005xx key
 * and cipher lengths. 8007xx covers crypto, 8008xx verification and request data, and 999999 is
 * unknown. fromCode maps a code string back to its constant. toJson renders a constant as the
 * {code, message} string that JsonHttpClient returns on failure.
 */
package cn.lanriza.foundation.result;

/**
 * 结果码枚举
 */
public enum ResultCode {
    /**
     * 成功
     */
    SUCCESS("000000", "成功"),

    /**
     * 请求发送成功
     */
    SEND_SUCCESS("000001", "请求发送成功"),

    /**
     * 请求发送失败
     */
    SEND_FAIL("800201", "请求发送失败"),

    /**
     * UnsupportedEncodingException
     */
    UNSUPPORT_EDENCODING_EXCEPTION("800202", "UnsupportedEncodingException"),

    /**
     * ClientProtocolException
     */
    CLIENT_PROTOCOL_EXCEPTION("800203", "ClientProtocolException"),

    /**
     * MalformedURLException
     */
    MALFORMED_URL_EXCEPTION("800204", "MalformedURLException"),

    /**
     * 连接失败
     */
    CONNECTION_FAIL("800205", "连接失败"),

    /**
     * 请求失败
     */
    REQUEST_FAIL("800206", "请求失败"),

    /**
     * 验证码发送失败
     */
    VERIFICATION_CODE_SEND_FAIL("800207", "验证码发送失败"),

    /**
     * 文件未找到
     */
    FILE_NOT_FOUND("800401", "文件未找到"),

    /**
     * 文件不存在
     */
    FILE_NOT_EXIST("800402", "文件不存在"),

    /**
     * IO读写异常
     */
    IO_EXCEPTION("800403", "IO读写异常"),

    /**
     * 密钥长度错误
     */
    KEY_LENGTH_WRONG("800501", "密钥长度错误"),

    /**
     * 密文长度错误
     */
    CIPHER_LENGTH_WRONG("800502", "密文长度错误"),

    /**
     * 组密钥不存在或组密钥存在错误
     */
    GROUP_KEY_WRONG("800701", "组密钥不存在或组密钥存在错误"),

    /**
     * 加密失败
     */
    ENCRYPTION_FAILED("800702", "加密失败"),

    /**
     * 解密失败
     */
    DECRYPTION_FAILED("800703", "解密失败"),

    /**
     * 密文错误
     */
    CIPHER_ERROR("800704", "密文错误"),

    /**
     * 生成密钥失败
     */
    GENERATE_KEY_FAILURE("800705", "生成密钥失败"),

    /**
     * ID或者手机号为空
     */
    ID_OR_PHONENUMBER_IS_NULL("800801", "ID或者手机号为空"),

    /**
     * 验证码超时或已失效
     */
    VERIFICATION_CODE_TIMEOUT("800802", "验证码超时或已失效"),

    /**
     * 验证码校验失败
     */
    VERIFICATION_CODE_VALIDATION_FAILED("800803", "验证码校验失败"),

    /**
     * 缺少请求参数
     */
    LACK_PARAMETER("800804", "缺少请求参数"),

    /**
     * 申请证书失败
     */
    APPLY_CERT_FAIL("800805", "申请证书失败"),

    /**
     * 数据更新异常
     */
    DATA_UPDATE_EXCEPTION("800806", "数据更新异常"),

    /**
     * 未知错误
     */
    UNKNOWN_ERROR("999999", "未知错误");

    private String code;
    private String message;

    ResultCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ResultCode fromCode(String code) {
        // Scans all constants in order; an unmatched or null code falls back to UNKNOWN_ERROR, so
        // "800205" gives CONNECTION_FAIL and "123" gives UNKNOWN_ERROR.
        for (ResultCode rc : ResultCode.values()) {
            if (rc.getCode().equals(code)) {
                return rc;
            }
        }
        return UNKNOWN_ERROR;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String toJson() {
        // Uses the same shape as JsonHttpClient's non-200 reply, so callers read both alike;
        // IO_EXCEPTION, for example, renders as {"code":"800403","message":"IO读写异常"}.
        return "{\"code\":\"" + this.code + "\",\"message\":\"" + this.message + "\"}";
    }
}
