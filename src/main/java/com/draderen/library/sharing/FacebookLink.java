/*
 * Holds the three strings of one link property in public fields that can be changed.
 */
package com.draderen.library.sharing;

/**
 * A link shown as a property of a Facebook post: ShareManager writes it as
 * "name": {"text": value, "href": link}.
 */
public class FacebookLink {

	public String name;
	public String value;
	public String link;

	public FacebookLink(String name, String value, String link) {
		this.name = name;
		this.value = value;
		this.link = link;
	}
}
