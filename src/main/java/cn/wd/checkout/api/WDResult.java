package cn.wd.checkout.api;

/**
 * 结果基类, WDCallBack.done 收到的对象.
 */
public abstract class WDResult {
}
