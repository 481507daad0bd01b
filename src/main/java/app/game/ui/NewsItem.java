/*
 * Holds one feed entry as built by FeedManager.createItem. The fields are set once in the
 * constructor, and only text, image, url and type have getters. toString prints every field.
 */
package app.game.ui;

import javax.microedition.lcdui.Image;

final class NewsItem {
	private String title;
	private String text;
	private Image image;
	private String date;
	private String url;
	private String urlText;
	/**
	 * The value comes from the item's type attribute. FeedManager uses 0 for stored ads, 1 for
	 * join entries and 2 for FB entries.
	 */
	private int type;
	
	NewsItem(String title, String text, Image image, String date, String url, String urlText, int type)
	{
		this.title=title;
		this.text=text;
		this.image=image;
		this.date=date;
		this.url=url;
		this.urlText=urlText;
		this.type=type;
	}
	
	final String getText()
	{
		return text;
	}
	
	final Image getImage()
	{
		return image;
	}
	
	final String getUrl()
	{
		return url;
	}
	
	public final String toString()
	{
		StringBuffer sb=new StringBuffer();
		sb.append("date: ").append(date).append("\n");
		sb.append("title: ").append(title).append("\n");
		sb.append("text: ").append(text).append("\n");
		sb.append("url: ").append(url).append("\n");
		sb.append("url description: ").append(urlText).append("\n");
		// Requires a non-null image, because toString() is called on it directly.
		sb.append("image: ").append(image.toString()).append("\n");
		return sb.toString();
	}

	final int getType() {
		return type;
	}

}
