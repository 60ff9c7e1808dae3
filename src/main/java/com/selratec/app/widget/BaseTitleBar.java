/*
 * Declares an empty public class with no fields or behavior.
 */
package com.selratec.app.widget;

public class BaseTitleBar  {

}
