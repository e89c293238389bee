/*
 * Exception carrying either a string resource id or a literal message, which it can show as a
 * short Toast posted through a Handler.
 */
package com.ixdelix.exception;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class SPException extends Exception
{
	private static final long serialVersionUID = -5333745547651166329L;
	
	int stringId = 0;
	String msg = null;
	
	public SPException(int stringId)
	{
		this.stringId = stringId;
	}
	
	public SPException(String msg){
		super(msg);
		this.msg=msg;
	}
	
	public int getExceptionStringId()
	{
		return stringId;
	}
	/**
	 * 必须传入其可以执行在主线程的hander
	 */
	public void showExceptionByToast(final Context context,Handler handler)
	{
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A non-null message wins; otherwise the text comes from the resource id.
				String s=msg!=null?msg:context.getString(stringId);
				Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
