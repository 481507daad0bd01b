/*
 * Reads news and ranking feeds from XML, keeps them as field hashtables, writes them back as XML,
 * and stores ad items in the "tqp_adv" record store, where record 0 holds a weight list and
 * records 1 onward hold one ad each. parseItems fills the shared items/imageUrls buffer.
 * createItem, buildNewsXml and save read from that buffer, and clearCache empties it. load() reads
 * the stored weights, picks a weighted random first item, orders the rest by descending weight,
 * and builds NewsItem objects either from ad records or from the provider's join and FB messages.
 * Every language-indexed String[] follows the order of provider.getLangCodes().
 */
package app.game.ui;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.Attribute;
import unnamed.Crypto;
import unnamed.XmlParser;
import unnamed.RecordStoreHelper;
import unnamed.ParseEvent;

final class FeedManager {
	private UpdateScreen provider;
	
	/**
	 * Parallel to items: imageUrls[i] is the img text of items[i], and may be null or empty.
	 */
	private String[] imageUrls;
	/**
	 * Scratch buffer of parsed items. text, title and urltext map to String[] indexed by language;
	 * url, type, weight and date map to Strings.
	 */
	private Hashtable[] items;
	
	/**
	 * Vector of table hashtables, each holding its rows under the key "table". takeRankings sets
	 * it back to null.
	 */
	private Vector rankings;
	/**
	 * Built items for display. Position i shows entry order[i].
	 */
	private NewsItem[] newsItems;
	
	/**
	 * Ad weights in record order, followed by the FB weight and then the join weight when those
	 * messages exist.
	 */
	private int[] weights;
	/**
	 * Number of weights read from record 0. Indices at or above this value stand for FB or join
	 * entries, not stored ads.
	 */
	private int adCount;
	/**
	 * order[i] is the weights index shown at position i. loadNews sets it to the identity order.
	 */
	private int[] order;
	/**
	 * Constructs a feed manager for the given content provider.
	 * @param provider
	 */
	FeedManager(UpdateScreen provider)
	{
		this.provider=provider;
	}
	
	/**
	 * Parses fields of the news item, ending with the closing &lt;item&gt; tag, from
	 * the given XML parser. Parsed fields are &lt;img&gt;, &lt;url&gt;, &lt;title&gt;,
	 * &lt;text&gt; and &lt;urltext&gt;. The &lt;title&gt;, &lt;text&gt; and &lt;urltext&gt;
	 * values are stored as arrays indexed by language.
	 * @param input XML parser
	 * @return <code>Hashtable</code>, contents of the news item
	 */
	private Hashtable parseItemFields(XmlParser input)
	{
		Hashtable ht=new Hashtable();
		ParseEvent tag;
		// tag types: 8 end of input, 16 closing tag, 128 text content
		// loop over all tags, parse content, exit if /item found
		while ((tag=input.nextTag()).getType()!=8) {
			if (tag.getName()==null) continue; // unexpected tags ignored
			if (tag.getType()==16 && tag.getName().equals("item")) break;
			if (tag.getType()==16) continue; // unexpected tags ignored
			if (tag.getName().equals("img") || tag.getName().equals("url")) {
				String key=tag.getName();
				ParseEvent content;
				// Only one token after the opening tag is read. If it is not text (for example an
				// empty element), "" is stored, and the token consumed here is a closing tag that
				// the loop would skip anyway.
				if ((content=input.nextTag()).getType()==128) {
					ht.put(key,content.getText());
				} else {
					ht.put(key,"");
				}
				continue;
			}
			if (tag.getName().equals("title") || tag.getName().equals("text") || tag.getName().equals("urltext")) {
				Hashtable langMap=UpdateScreen.parseLangMap(input,tag.getName());
				// hashtable has entries for languages that have text for the element
				Enumeration keys=langMap.keys();
				/**
				 * @TODO separate this language-specific event from the generic parsing process
				 */
				String[] texts=new String[provider.getLangCodes().length];
				while (keys.hasMoreElements()) {
					// map the language entry to its index in the language list, pick up the text
					String lang=(String)keys.nextElement();
					int langIdx=provider.indexOfLang(lang);
					if (langIdx>=0)
						texts[langIdx]=(String)langMap.get(lang);
				}
				ht.put(tag.getName(),texts);
				continue;
			}
		}
		return ht;
	}
	
	/**
	 * Parses items from the given XML parser up to the closing tag with the given
	 * name. The parsed image URLs and item fields are stored in imageUrls and items.
	 * @param input XML parser
	 * @param tagName name of the enclosing tag
	 */
	final void parseItems(XmlParser input, String tagName)
	{
		Vector parsed=new Vector();	
		
		// Resetting both fields first means input without any <item> leaves them null, which
		// buildNewsXml, createItem and load treat as empty.
		imageUrls=null; 
		items=null;
		
		ParseEvent tag;
		// Stops at the closing tag named tagName or at end of input. parseItemFields consumes each
		// item through its own </item>, so nested tags never reach this loop.
		while ((tag=input.nextTag()).getType()!=8) {
			if (tag.getName()==null) continue;
			if (tag.getType()==16 && tag.getName().equals(tagName)) {
				break;
			}
			if (tag.getType()==16) continue;
			if (tag.getName().equals("item")) {
				Hashtable item=parseItemFields(input);
				//read attribute weight if available, use to generate random list of items
				Attribute attr;
				// Attributes are copied only when present and non-empty, so an empty weight="" is
				// treated like a missing one.
				if ((attr=tag.getAttribute("weight"))!=null && attr.getValue()!=null && attr.getValue().length()>0) {
					item.put("weight", attr.getValue());
				}
				
				if ((attr=tag.getAttribute("date"))!=null && attr.getValue()!=null && attr.getValue().length()>0) {
					item.put("date", attr.getValue());
				}
				if ((attr=tag.getAttribute("type"))!=null && attr.getValue()!=null && attr.getValue().length()>0) {
					item.put("type", attr.getValue());
				} else {
					// A missing type defaults to "0", which save treats as an ad that belongs in
					// the record store.
					item.put("type", String.valueOf(0));
				}
				parsed.addElement(item);
			}
		}
		
		if (parsed.size()>0) {
			imageUrls=new String[parsed.size()];
			items=new Hashtable[parsed.size()];
			copyItems(imageUrls,items,parsed);
		}
	}
	
	/**
	 * Collects every <table> up to </ranking> into a fresh rankings Vector. Table-level url,
	 * title, text and urltext are kept, plus a Vector of result rows, each holding rank, name and
	 * optional result text.
	 */
	final void parseRankings(XmlParser input)
	{
		// Any earlier rankings are discarded, not merged.
		rankings=new Vector();
		
		ParseEvent tag;
		while ((tag=input.nextTag()).getType()!=8) {
			if (tag.getName()==null) continue;
			if (tag.getType()==16 && tag.getName().equals("ranking")) break;
			if (tag.getType()==16) continue;
			if (tag.getName().equals("table")) {
				Hashtable table=new Hashtable();
				Vector results=new Vector();
				// read size
				if (tag.getAttribute("size")!=null)
					table.put("size",tag.getAttribute("size").getValue());
				
				ParseEvent child;
				while ((child=input.nextTag()).getType()!=8) {
					if (child.getName()==null) continue;
					if (child.getType()==16 && child.getName().equals("table")) break;
					if (child.getType()==16) continue;
					if (child.getName().equals("result")) {
						Hashtable result=new Hashtable();
						// Every <result> must carry both rank and name attributes, because the
						// getAttribute results are dereferenced without a check.
						result.put("rank",child.getAttribute("rank").getValue());
						result.put("name",child.getAttribute("name").getValue());
						ParseEvent content;
						// The text body is optional. When it is absent, the row has no "result"
						// key and the token read here is consumed.
						if ((content=input.nextTag()).getType()==128) {
							result.put("result",content.getText());
						}
						results.addElement(result);
						continue;
					}
					if (child.getName().equals("url")) {
						String key=child.getName();
						ParseEvent content;
						if ((content=input.nextTag()).getType()==128) {
							table.put(key,content.getText());
						} else {
							table.put(key,"");
						}
						continue;
					}
					if (child.getName().equals("title") || child.getName().equals("text") || child.getName().equals("urltext")) {
						Hashtable langMap=UpdateScreen.parseLangMap(input,child.getName());
						// hashtable has entries for languages that have text for the element
						Enumeration keys=langMap.keys();
						/**
						 * @TODO separate this language-specific event from the generic parsing process
						 */
						String[] texts=new String[provider.getLangCodes().length];
						while (keys.hasMoreElements()) {
							// map the language entry to its index in the language list, pick up the text
							String key=(String)keys.nextElement();
							int langIdx=provider.indexOfLang(key);
							if (langIdx>=0)
								texts[langIdx]=(String)langMap.get(key);
						}
						table.put(child.getName(),texts);
						continue;
					}
				}
				// Rows are stored under "table" even when the list is empty, so later readers can
				// always cast the value to a Vector.
				table.put("table",results);
				// add table to dedicated list here
				rankings.addElement(table);
			}
		}
	}
	
	/**
	 * Copies only the known keys into fresh hashtables, so any other key parsed from an item is
	 * dropped. Passing null for urls skips the image URLs.
	 */
	private static void copyItems(String[] urls, Hashtable[] items, Vector parsed)
	{
		for(int idx=0; idx < parsed.size(); idx++){
			Hashtable item=(Hashtable)parsed.elementAt(idx);
			if (urls!=null)
				urls[idx]=(String)item.get("img");
			items[idx]=new Hashtable();
			if (item.get("text")!=null)
				items[idx].put("text",(String[])item.get("text"));
			
			if (item.get("title")!=null)
				items[idx].put("title",(String[])item.get("title"));
			if (item.get("url")!=null)
				items[idx].put("url",(String)item.get("url"));
			if (item.get("urltext")!=null)
				items[idx].put("urltext",(String[])item.get("urltext"));
			if (item.get("type")!=null)
				items[idx].put("type",item.get("type"));
			if (item.get("weight")!=null)
				items[idx].put("weight",item.get("weight"));
			if (item.get("date")!=null)
				items[idx].put("date",item.get("date"));
		}
	}
	
	final int getCount()
	{
		return (newsItems!=null)?newsItems.length:0;
	}
	
	final String buildNewsXml()
	{
		// load and loadNews end with clearCache, so after either of them this returns "" until
		// parseItems runs again.
		if (items==null || items.length==0) {
			return ""; // return empty string if no items available.
		}
		StringBuffer buf=new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?><update><news>");
		for(int cnt=0; cnt<items.length; cnt++) {
			buf.append(buildItemXml(imageUrls[cnt],items[cnt]));
		}
		buf.append("</news>");
		buf.append("</update>");
		return buf.toString();
	}
	
	/**
	 * Writes one item in the same shape that parseItemFields reads. type and date become
	 * attributes, <img> is always written even when empty, and a <lang> element is emitted only
	 * for non-null entries, named with the provider's code at that index.
	 */
	private String buildItemXml(String url, Hashtable item)
	{
		if (item==null || item.isEmpty()) {
			return "";
		}
		StringBuffer buf=new StringBuffer("<item");
		if (item.get("type")!=null)
			buf.append(" ").append("type").append("=\"").append(item.get("type")).append("\"");
		if (item.get("date")!=null)
			buf.append(" ").append("date").append("=\"").append(item.get("date")).append("\"");
		buf.append("><img>");
		if (url!=null)
			buf.append(UpdateScreen.escape(url));
		buf.append("</img>");
		
		if (item.get("title")!=null) {
			buf.append("<title>");
			// The stored String[] must have at least getLangCodes().length entries, which holds
			// for arrays built by parseItemFields against the same language list.
			for(int cnt=0; cnt<provider.getLangCodes().length; cnt++) {
				if (((String[])item.get("title"))[cnt]==null) continue;
				buf.append("<lang name=\"").append(provider.getLangCodes()[cnt]).append("\">");
				buf.append(UpdateScreen.escape(((String[])item.get("title"))[cnt]));
				buf.append("</lang>");
			}
			buf.append("</title>");
		}
		
		if (item.get("text")!=null) {
			buf.append("<text>");
			for(int cnt=0; cnt<provider.getLangCodes().length; cnt++) {
				if (((String[])item.get("text"))[cnt]==null) continue;
				buf.append("<lang name=\"").append(provider.getLangCodes()[cnt]).append("\">");
				buf.append(UpdateScreen.escape(((String[])item.get("text"))[cnt]));
				buf.append("</lang>");
			}
			buf.append("</text>");
		}
		
		if (item.get("url")!=null) {
			buf.append("<url>");
			buf.append(UpdateScreen.escape((String)item.get("url")));
			buf.append("</url>");
		}
		
		String[] urltext=(String[])item.get("urltext");
		if (urltext!=null) {
			buf.append("<urltext>");
			for(int cnt=0; cnt<provider.getLangCodes().length; cnt++) {
				if (urltext[cnt]==null) continue;
				buf.append("<lang name=\"").append(provider.getLangCodes()[cnt]).append("\">");
				buf.append(UpdateScreen.escape(urltext[cnt]));
				buf.append("</lang>");
			}
			buf.append("</urltext>");
		}
		buf.append("</item>");
		return buf.toString();
	}
	
	final String buildRankingXml()
	{
		if (rankings==null || rankings.isEmpty()) {
			return ""; // return empty string if no rankings tables available.
		}
		try {
		StringBuffer buf=new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?><update><ranking>");
		for(int cnt=0; cnt<rankings.size(); cnt++) {
			Hashtable table=(Hashtable)rankings.elementAt(cnt);
			// A table without a size attribute is written with size 10. A non-numeric size throws
			// here, and the catch below then returns "" for the whole document.
			int size=10;
			if (table.get("size")!=null) {
				size=Integer.parseInt((String)table.get("size"));
			}
			buf.append("<table size=\"").append(size).append("\">");
			if (table.get("title")!=null) {
				buf.append("<title>");
				for(int lcnt=0; lcnt<provider.getLangCodes().length; lcnt++) {
					if (((String[])table.get("title"))[lcnt]==null) continue;
					buf.append("<lang name=\"").append(provider.getLangCodes()[lcnt]).append("\">");
					buf.append(UpdateScreen.escape(((String[])table.get("title"))[lcnt]));
					buf.append("</lang>");
				}
				buf.append("</title>");
			}
			
			String url=(String)table.get("url");
			// urltext is written only when a non-empty url exists, and it comes before <url> in
			// the output.
			if (url!=null && url.length()>0) {
				if (table.get("urltext")!=null) {
					buf.append("<urltext>");
					for(int lcnt=0; lcnt<provider.getLangCodes().length; lcnt++) {
						if (((String[])table.get("urltext"))[lcnt]==null) continue;
						buf.append("<lang name=\"").append(provider.getLangCodes()[lcnt]).append("\">");
						buf.append(UpdateScreen.escape(((String[])table.get("urltext"))[lcnt]));
						buf.append("</lang>");
					}
					buf.append("</urltext>");
				}
				buf.append("<url>").append(UpdateScreen.escape((String)table.get("url"))).append("</url>");
			}
			
			Vector results=(Vector)table.get("table");
			for(int rcnt=0; rcnt<results.size(); rcnt++) {
				Hashtable result=(Hashtable)results.elementAt(rcnt);
				buf.append("<result name=\"").append(UpdateScreen.escape((String)result.get("name"))).append("\"");
				buf.append(" rank=\"").append(UpdateScreen.escape((String)result.get("rank"))).append("\">");
				if (result.get("result")!=null)
					buf.append(UpdateScreen.escape((String)result.get("result")));
				buf.append("</result>");
			}
			buf.append("</table>");
		}
		buf.append("</ranking></update>");
		return buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Record 0 holds a ';'-terminated list such as "3;1;", as written by save. Returns null on any
	 * read or number-format failure.
	 */
	private int[] loadWeights() 
	{
		try {
			RecordStoreHelper recStore=new RecordStoreHelper("tqp_adv",(byte)0);
			String list=recStore.readString(0);
			Vector values=new Vector();
			if (list!=null) {
				// Only tokens followed by ';' are taken, so text after the last ';' is ignored.
				// "3;1;" yields ["3","1"], and adCount becomes 2.
				while (list.indexOf(";")>=0) {
					String num=list.substring(0,list.indexOf(";"));
					values.addElement(num);
					list=list.substring(list.indexOf(";")+1);
				}
			}
			// adCount is fixed before the FB and join weights are appended, so those two always
			// sit at indices adCount and above.
			adCount=values.size();
			//add FB weight if FB messages available
			if (provider.getFbMessages()!=null)
				values.addElement(provider.getFbWeight());
			//add join weight if join messages available
			if (provider.getJoinMessages()!=null)
				values.addElement(provider.getJoinWeight());
			int[] result=new int[values.size()];
			for(int i=0; i<result.length; i++) {
				// Values are parsed through toString(), so the provider weights must print as
				// integers. Otherwise the catch returns null and load stops.
				result[i]=(Integer.parseInt(values.elementAt(i).toString()));
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the first index of the largest value, so ties go to the lower index. An empty array
	 * gives 0, and null gives -1.
	 */
	private static int indexOfMax(int[] array)
	{
		if (array==null) return -1;
		int max=Integer.MIN_VALUE;
		int idx=0;
		for(int i=0; i<array.length; i++) {
			if (array[i]>max) {
				max=array[i];
				idx=i;
			}
		}
		return idx;
	}
	
	final void load()
	{
		try {
			weights=loadWeights();
			if (weights==null || weights.length<=0) {
				return;
			}	
			// If any step throws, the catch below leaves newsItems and order as they were before
			// the call.
			newsItems=new NewsItem[weights.length];
			int[] newOrder=new int[weights.length];
			int[] work=new int[weights.length];
			int total=0;
			for(int i=0; i<weights.length; i++) {
				total+=weights[i];
				work[i]=weights[i];
			}
			int[] thresh=new int[weights.length];
			// Cumulative thresholds are scaled to 10000. For weights {3,1}, total is 4 and thresh
			// is {7500,10000}. If all weights are 0, total is 0 and the division throws.
			thresh[0]=weights[0]*10000/total;
			for(int i=1; i<weights.length; i++) {
				thresh[i]=thresh[i-1]+weights[i]*10000/total;
			}
			Random rnd=new Random();
			rnd.setSeed(System.currentTimeMillis());
			// pick lies in 1..thresh[last]. Using the last threshold, not 10000, keeps the range
			// exact despite integer rounding. With {7500,10000}, a pick up to 7500 puts index 0
			// first, which happens 75% of the time.
			int pick=Math.abs(rnd.nextInt())%thresh[thresh.length-1]+1;
			for(int i=0; i<weights.length; i++) {
				if (thresh[i]>=pick) {
					newOrder[0]=i;
					// The chosen index is marked MIN_VALUE so the descending fill below skips it.
					work[i]=Integer.MIN_VALUE;
					break;
				}
			}
			// The remaining positions are filled by descending weight, with ties going to the
			// lower index. For weights {3,1,2} with index 1 picked first, order becomes {1,0,2}.
			for(int i=1; i<weights.length; i++) {
				int maxIdx=indexOfMax(work);
				newOrder[i]=maxIdx;
				work[maxIdx]=Integer.MIN_VALUE;
			}
			order=newOrder;
			// ads are stored as records following the weight list
			RecordStoreHelper recStore=new RecordStoreHelper("tqp_adv",(byte)0);
			for(int i=0; i<order.length; i++) {
				// Indices at or above adCount are not records. The last weights index is treated
				// as the join entry and any other such index as the FB entry, which matches the
				// order in which loadWeights appends them.
				if (order[i]>=adCount) {
					//create other news items as news item
					Hashtable ht=new Hashtable();
					if (order[i]==weights.length-1) {
						//add join item here
						ht.put("text",provider.getJoinMessages());
						ht.put("type",String.valueOf(1));
						if (provider.getJoinWeight()!=null)
							ht.put("weight",provider.getJoinWeight());
					} else {
						// add facebook item here
						ht.put("text",provider.getFbMessages());
						ht.put("url",provider.getFbUrl());
						ht.put("type",String.valueOf(2));
						if (provider.getFbWeight()!=null)
							ht.put("weight",provider.getFbWeight());
					}
					// The one-element buffer replaces items so that createItem(0) builds the FB or
					// join entry from the provider data.
					items=new Hashtable[1];
					items[0]=ht;
					imageUrls=null;
					newsItems[i]=createItem(0);
					continue;
				}
				// Ad records start at 1 because record 0 holds the weight list. save writes ads in
				// the same order, so weights index k maps to record k+1.
				byte[] adRecord=recStore.readRecord(order[i]+1);
				if (adRecord!=null && adRecord.length>0) {
					// create ad from record
					try {
						ByteArrayInputStream content=new ByteArrayInputStream(adRecord);
						InputStreamReader contentReader=new InputStreamReader(content,"UTF-8");
						XmlParser contentParser=new XmlParser(contentReader);
						ParseEvent tag;
						
						while ((tag=contentParser.nextTag()).getType()!=8) {
							String xmltag=tag.getName();
							if (xmltag==null) continue;
							// Each ad record wraps its item in <games>, which parseItems then uses
							// as its closing tag.
							if (tag.getType()!=16 &&  xmltag.equals("games")) {
								parseItems(contentParser,xmltag);
							}
						}
						
						contentReader.close();
						
						if (items!=null && items[0]!=null) {
							newsItems[i]=createItem(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			clearCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the news item at the given position, creating it on demand.
	 * @return the news item, null if not available
	 */
	final NewsItem getItem(int index)
	{
		if (newsItems==null || newsItems.length==0 || index>=newsItems.length)
			return null;
		// Built lazily from order[index], which can only succeed while the items buffer is still
		// filled.
		if (newsItems[index]==null)
			newsItems[index]=createItem(order[index]);
		
		return newsItems[index];
	}
	
	final void loadNews()
	{		
		// Record 1 of "tqp_set" holds the news XML. When it is missing or empty, both newsItems
		// and order are cleared.
		byte[] newsRecord=new RecordStoreHelper("tqp_set",(byte)0).readRecord(1);
		if (newsRecord!=null && newsRecord.length>0) {
			// parse news
			try {
				ByteArrayInputStream content=new ByteArrayInputStream(newsRecord);
				InputStreamReader contentReader=new InputStreamReader(content,"UTF-8");
				XmlParser contentParser=new XmlParser(contentReader);
				ParseEvent tag;
				
				while ((tag=contentParser.nextTag()).getType()!=8) {
					String xmltag=tag.getName();
					if (xmltag==null) continue;
					if (tag.getType()!=16 &&  xmltag.equals("news")) {
						parseItems(contentParser,xmltag);
					}
				}
				
				contentReader.close();
				
				// Every parsed item is built at once in document order, so order is the identity
				// order.
				if (items!=null && items[0]!=null) {
					newsItems=new NewsItem[items.length];
					order=new int[items.length];
					for(int i=0; i<items.length; i++) {
						newsItems[i]=createItem(i);
						order[i]=i;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			newsItems=null;
			order=null;
		}
		clearCache();
	}
	
	private NewsItem createItem(int index) 
	{
		if (items==null || items[0]==null || index>=items.length) {
			return null;
		}
		// Index into the provider language list. It is used for every item type except 1 and 2.
		int langIdx=provider.indexOfLang(provider.getCurrentLanguage());
		String text,title,date;
		Image image=null;
		String url=null;
		String urlText=null;
		text=title=date=null;
		int type=0;
		if (items[index].get("type")!=null) {
		 	type=Integer.parseInt((String)items[index].get("type"));
		 	// Types 1 (join) and 2 (FB) index their text by position in the fixed list below,
		 	// where position 0 is a blank entry, not by the provider list.
		 	if (type==2 || type==1) {
		 		//fb and join items use a fixed language order
		 		String currentLang=provider.getCurrentLanguage();
		 		int languageIndex=-1;
		 		String[] languages=new String[]{" ","en","de","it","es","ar","fr","nl","pt","vi","id","ms","th","ru","pl","tr"};
		 		for(int i=0; i<languages.length; i++) {
		 			if (languages[i].equals(currentLang))
		 				languageIndex=i;
		 		}
		 		langIdx=languageIndex;
		 	}
		}
		if (items[index].get("title")!=null)
			title=((String[])items[index].get("title"))[langIdx];
		if (items[index].get("text")!=null)
			text=((String[])items[index].get("text"))[langIdx];
		// The image is created only when a non-empty URL was parsed, and stays null otherwise.
		if (imageUrls!=null && imageUrls[index]!=null && imageUrls[index].length()>0)
			image=Crypto.createImage(imageUrls[index]);
		if (items[index].get("date")!=null)
			date=(String)items[index].get("date");
		if (items[index].get("url")!=null) {
			url=(String)items[index].get("url");
			// urltext is read only when the item has a url.
			if (items[index].get("urltext")!=null)
				urlText=((String[])items[index].get("urltext"))[langIdx];
		}
		return new NewsItem(title,text,image,date,url,urlText,type);
	}
	
	/**
	 * Uses rankings already parsed, or else parses record 2 of "tqp_set". Each table becomes a
	 * RankingEntry with its title in the current language. Returns null when the record is missing
	 * or parsing throws.
	 */
	final RankingEntry[] takeRankings()
	{
		if (rankings==null || rankings.isEmpty()) {
			// try to load from record store
			byte[] rankingsRecord=new RecordStoreHelper("tqp_set",(byte)0).readRecord(2);
			if (rankingsRecord!=null) {
				// parse rankings
				try {
					ByteArrayInputStream content=new ByteArrayInputStream(rankingsRecord);
					InputStreamReader contentReader=new InputStreamReader(content,"UTF-8");
					XmlParser contentParser=new XmlParser(contentReader);
					parseRankings(contentParser);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			} else {
				// ranking information not available
				return null;
			}
		}
		RankingEntry[] entries=new RankingEntry[rankings.size()];
		for(int listCntr=0; listCntr<entries.length; listCntr++) {
			Hashtable table=(Hashtable)rankings.elementAt(listCntr);
			int langIdx=provider.indexOfLang(provider.getCurrentLanguage());
			
			String url=(String)table.get("url");
			if (url!=null && url.length()>0) {
				 table.get("urltext");
			}
			if (table.get("size")!=null) {
				 Integer.parseInt((String)table.get("size"));
			}
			
			Vector rows=(Vector)table.get("table");
			
			String[] ranks=new String[rows.size()];
			String[] names=new String[rows.size()];
			String[] results=new String[rows.size()];
			for(int ctr=0; ctr<rows.size(); ctr++) {
				Hashtable row=(Hashtable)rows.elementAt(ctr);
				ranks[ctr]=(String)row.get("rank");
				names[ctr]=(String)row.get("name");
				results[ctr]=(String)row.get("result");
			}
			// Every table needs a title array here, because the value is indexed without a null
			// check.
			entries[listCntr]=new RankingEntry(((String[])table.get("title"))[langIdx],ranks,names,results);
		}
		
		// The parsed rankings are consumed, so the next call parses the record store again.
		rankings.removeAllElements();
		rankings=null;
		return entries;
	}
	
	final void save()
	{
		// The store is deleted and fully rewritten, so ads missing from the current buffer do not
		// survive.
		RecordStoreHelper recStore=new RecordStoreHelper("tqp_adv",(byte)0);
		
		if (recStore.exists()) {
			recStore.deleteStore();
		}
		if (items!=null && items.length>0) {
			// write weights into record store
			StringBuffer sb=new StringBuffer();
			for(int i=0; i<items.length; i++) {
				//only ads should be saved in record store
				if (((String)items[i].get("type")) !=null && ((String)items[i].get("type")).equals(String.valueOf(0))) {
					if (items[i].containsKey("weight")) {
						sb.append(items[i].get("weight").toString()).append(";");
					} else {
						sb.append("1;");
					}
				}
			}
			recStore.writeString(sb.toString(),0);
			int adIdx=0;
			for(int i=0; i<items.length; i++) {
				//only ads should be saved in record store
				if (((String)items[i].get("type")) !=null && ((String)items[i].get("type")).equals(String.valueOf(0))) {
					String xml;
					if (items!=null && i<items.length) {
						StringBuffer gamesBuf=new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?><update><games>");
						// imageUrls must still be filled in parallel with items, so save has to
						// run after parseItems and before clearCache.
						gamesBuf.append(buildItemXml(imageUrls[i],items[i]));
						gamesBuf.append("</games>");
						gamesBuf.append("</update>");
						xml=gamesBuf.toString();
					} else {
						xml="";
					}
					// Pre-increment makes the first ad record 1, the numbering that load reads
					// with order[i]+1.
					recStore.writeString(xml,++adIdx);
				}
			}
		}
	}
	
	final void clearCache()
	{
		items=null;
		imageUrls=null;
		// System.gc() is only a request; it may return before any memory is reclaimed.
		System.gc();
	}
}
