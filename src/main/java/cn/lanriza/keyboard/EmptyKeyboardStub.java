/*
 * Declares an empty public class with no fields or methods.
 */
package cn.lanriza.keyboard;

public class EmptyKeyboardStub {
}
