/*
 * A Stack of Views with no added behaviour; every operation is inherited and synchronized as in
 * Vector.
 */
package com.brinolin.electronicpayment.globle;

import android.view.View;

import java.util.Stack;

/**
 * Main中各业务页面的视图栈：push压栈，pop出栈，peek取栈顶，size、empty、clear
 */
public class ViewStack extends Stack<View> {
	private static final long serialVersionUID = 1L;
}
