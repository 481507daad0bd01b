package app.game.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Crypto;
import unnamed.ScrollList;

/**
 * One page of the service on screen: a text, or news items shown one at a
 * time (image and text), scrolled in a ScrollList, and two soft-key labels.
 */
final class Renderer {
	private static final int MARGIN=2;

	private GameManager manager;
	private Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	private String text;
	private NewsItem[] items;
	private int index;
	private String left;
	private String right;
	private ScrollList list;
	private int top;

	/**
	 * @param text page text, or null for news items
	 * @param items news items shown one at a time
	 * @param left left soft-key label, null for none (items choose their own)
	 * @param right right soft-key label, null for none
	 */
	Renderer(GameManager manager, String text, NewsItem[] items, String left, String right)
	{
		this.manager=manager;
		this.text=text;
		this.items=items;
		this.left=left;
		this.right=right;
		show();
	}

	private int barHeight()
	{
		return font.getHeight()+2*MARGIN;
	}

	// lays out the text of the page or of the current item
	private void show()
	{
		int theme=GameManager.sizeBucket(manager.getWidth());
		int capWidth=Crypto.loadSprite(theme).getWidth();
		String shown=text;
		top=MARGIN;
		if (items!=null && items.length>0) {
			shown=items[index].getText();
			if (items[index].getImage()!=null) {
				top+=items[index].getImage().getHeight()+MARGIN;
			}
		}
		list=new ScrollList(manager.getWidth()-capWidth-3*MARGIN,manager.getHeight()-barHeight()-top-MARGIN,theme);
		list.setText(shown==null ? "" : shown,null,font);
		list.layout(MARGIN,top);
	}

	final void paint(Graphics g)
	{
		int width=manager.getWidth();
		int height=manager.getHeight();
		NewsItem item=getSelected();
		if (item!=null && item.getImage()!=null) {
			g.drawImage(item.getImage(),width>>1,MARGIN,Graphics.TOP|Graphics.HCENTER);
		}
		list.paint(g);
		int barY=height-barHeight();
		g.setColor(0x025568);
		g.fillRect(0,barY,width,barHeight());
		g.setColor(0xFFFFFF);
		g.setFont(font);
		if (leftLabel()!=null) {
			g.drawString(leftLabel(),MARGIN,barY+MARGIN,Graphics.TOP|Graphics.LEFT);
		}
		if (right!=null) {
			g.drawString(right,width-MARGIN,barY+MARGIN,Graphics.TOP|Graphics.RIGHT);
		}
		if (items!=null && items.length>1) {
			g.drawString("< "+(index+1)+"/"+items.length+" >",width>>1,barY+MARGIN,Graphics.TOP|Graphics.HCENTER);
		}
	}

	// items: join for the join offer, open for a link
	private String leftLabel()
	{
		NewsItem item=getSelected();
		if (item==null) {
			return left;
		}
		if (item.getType()==1) {
			return manager.getTexts()[1];
		}
		return item.getUrl()!=null ? manager.getTexts()[3] : null;
	}

	/**
	 * Keys 64/65 scroll the text, 66/67 show the previous/next item.
	 */
	final void moveFocus(int code)
	{
		if (code==64 || code==65) {
			list.handleKey(code);
		} else if (items!=null && items.length>1) {
			index=(index+(code==67 ? 1 : items.length-1))%items.length;
			show();
		}
	}

	final NewsItem getSelected()
	{
		return items==null || items.length==0 ? null : items[index];
	}

	final void reset()
	{
		index=0;
		show();
	}

	final void pointerPressed(int x, int y)
	{
		list.handlePress(x,y);
	}

	final void pointerDragged(int x, int y)
	{
		list.handleDrag(x,y);
	}

	final void pointerReleased(int x, int y)
	{
		list.resetDrag();
	}

	/**
	 * @return 69 for a tap on the left soft-key label, 70 on the right one, -1 elsewhere
	 */
	final int keyAt(int x, int y)
	{
		if (y<manager.getHeight()-barHeight()) {
			return -1;
		}
		if (x<manager.getWidth()>>1) {
			return leftLabel()!=null ? 69 : -1;
		}
		return right!=null ? 70 : -1;
	}
}
