/*
 * Declares an empty class with no fields or methods.
 */
package com.welvoza.zyysks.alipush;

public class SupportView
{
}
