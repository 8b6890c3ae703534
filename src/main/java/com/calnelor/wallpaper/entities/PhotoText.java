/*
 * Serializable holder of a text entry whose public playId, id, content and publishtime fields stay
 * null until assigned.
 */
package com.calnelor.wallpaper.entities;

import java.io.Serializable;

public class PhotoText implements Serializable {

	private static final long serialVersionUID = -8885578446909387456L;
	public String playId;
	public String id;
	public String content;
	public String publishtime;

}
