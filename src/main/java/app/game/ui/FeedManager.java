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
import unnamed.ErrorContext;
import unnamed.RecordStoreHelper;
import unnamed.Tag;

final class FeedManager {
	private UpdateScreen provider;
	
	private String[] imageUrls;
	private Hashtable[] items;
	
	private Vector rankings;
	private NewsItem[] newsItems;
	
	private int[] weights;
	private int adCount;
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
	private Hashtable parseItemFields(ErrorContext input)
	{
		Hashtable ht=new Hashtable();
		Tag tag;
		// tag types: 8 end of input, 16 closing tag, 128 text content
		// loop over all tags, parse content, exit if /item found
		while ((tag=input.nextTag()).getType()!=8) {
			if (tag.getName()==null) continue; // unexpected tags ignored
			if (tag.getType()==16 && tag.getName().equals("item")) break;
			if (tag.getType()==16) continue; // unexpected tags ignored
			if (tag.getName().equals("img") || tag.getName().equals("url")) {
				String key=tag.getName();
				Tag t;
				if ((t=input.nextTag()).getType()==128) {
					ht.put(key,t.getText());
				} else {
					ht.put(key,"");
				}
				continue;
			}
			if (tag.getName().equals("title") || tag.getName().equals("text") || tag.getName().equals("urltext")) {
				Hashtable t=UpdateScreen.parseLangMap(input,tag.getName());
				// hashtable has entries for languages that have text for the element
				Enumeration keys=t.keys();
				/**
				 * @TODO separate this language-specific event from the generic parsing process
				 */
				String[] strs=new String[provider.getLangCodes().length];
				while (keys.hasMoreElements()) {
					// map the language entry to its index in the language list, pick up the text
					String tmp=(String)keys.nextElement();
					int langIdx=provider.indexOfLang(tmp);
					if (langIdx>=0)
						strs[langIdx]=(String)t.get(tmp);
				}
				ht.put(tag.getName(),strs);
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
	final void parseItems(ErrorContext input, String tagName)
	{
		Vector tmp=new Vector();	
		
		imageUrls=null; 
		items=null;
		
		Tag tag;
		while ((tag=input.nextTag()).getType()!=8) {
			if (tag.getName()==null) continue;
			if (tag.getType()==16 && tag.getName().equals(tagName)) {
				break;
			}
			if (tag.getType()==16) continue;
			if (tag.getName().equals("item")) {
				Hashtable t=parseItemFields(input);
				//read attribute weight if available, use to generate random list of items
				Attribute attr;
				if ((attr=tag.getAttribute("weight"))!=null && attr.getValue()!=null && attr.getValue().length()>0) {
					t.put("weight", attr.getValue());
				}
				
				if ((attr=tag.getAttribute("date"))!=null && attr.getValue()!=null && attr.getValue().length()>0) {
					t.put("date", attr.getValue());
				}
				if ((attr=tag.getAttribute("type"))!=null && attr.getValue()!=null && attr.getValue().length()>0) {
					t.put("type", attr.getValue());
				} else {
					t.put("type", String.valueOf(0));
				}
				tmp.addElement(t);
			}
		}
		
		if (tmp.size()>0) {
			imageUrls=new String[tmp.size()];
			items=new Hashtable[tmp.size()];
			copyItems(imageUrls,items,tmp);
		}
	}
	
	final void parseRankings(ErrorContext input)
	{
		rankings=new Vector();
		
		Tag tag;
		while ((tag=input.nextTag()).getType()!=8) {
			if (tag.getName()==null) continue;
			if (tag.getType()==16 && tag.getName().equals("ranking")) break;
			if (tag.getType()==16) continue;
			if (tag.getName().equals("table")) {
				Hashtable table=new Hashtable();
				Vector tmp=new Vector();
				// read size
				if (tag.getAttribute("size")!=null)
					table.put("size",tag.getAttribute("size").getValue());
				
				Tag t;
				while ((t=input.nextTag()).getType()!=8) {
					if (t.getName()==null) continue;
					if (t.getType()==16 && t.getName().equals("table")) break;
					if (t.getType()==16) continue;
					if (t.getName().equals("result")) {
						Hashtable tTable=new Hashtable();
						tTable.put("rank",t.getAttribute("rank").getValue());
						tTable.put("name",t.getAttribute("name").getValue());
						Tag content;
						if ((content=input.nextTag()).getType()==128) {
							tTable.put("result",content.getText());
						}
						tmp.addElement(tTable);
						continue;
					}
					if (t.getName().equals("url")) {
						String key=t.getName();
						Tag tm;
						if ((tm=input.nextTag()).getType()==128) {
							table.put(key,tm.getText());
						} else {
							table.put(key,"");
						}
						continue;
					}
					if (t.getName().equals("title") || t.getName().equals("text") || t.getName().equals("urltext")) {
						Hashtable tt=UpdateScreen.parseLangMap(input,t.getName());
						// hashtable has entries for languages that have text for the element
						Enumeration keys=tt.keys();
						/**
						 * @TODO separate this language-specific event from the generic parsing process
						 */
						String[] strs=new String[provider.getLangCodes().length];
						while (keys.hasMoreElements()) {
							// map the language entry to its index in the language list, pick up the text
							String key=(String)keys.nextElement();
							int langIdx=provider.indexOfLang(key);
							if (langIdx>=0)
								strs[langIdx]=(String)tt.get(key);
						}
						table.put(t.getName(),strs);
						continue;
					}
				}
				table.put("table",tmp);
				// add table to dedicated list here
				rankings.addElement(table);
			}
		}
	}
	
	private static void copyItems(String[] urls, Hashtable[] items, Vector tmp)
	{
		for(int idx=0; idx < tmp.size(); idx++){
			Hashtable item=(Hashtable)tmp.elementAt(idx);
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
	
	private int[] loadWeights() 
	{
		try {
			RecordStoreHelper recStore=new RecordStoreHelper("tqp_adv",(byte)0);
			String tmp=recStore.readString(0);
			Vector v=new Vector();
			if (tmp!=null) {
				while (tmp.indexOf(";")>=0) {
					String num=tmp.substring(0,tmp.indexOf(";"));
					v.addElement(num);
					tmp=tmp.substring(tmp.indexOf(";")+1);
				}
			}
			adCount=v.size();
			//add FB weight if FB messages available
			if (provider.getFbMessages()!=null)
				v.addElement(provider.getWeight());
			//add join weight if join messages available
			if (provider.getJoinMessages()!=null)
				v.addElement(provider.getJoinWeight());
			int[] intArr=new int[v.size()];
			for(int i=0; i<intArr.length; i++) {
				intArr[i]=(Integer.parseInt(v.elementAt(i).toString()));
			}
			return intArr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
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
			newsItems=new NewsItem[weights.length];
			int[] vals=new int[weights.length];
			int[] work=new int[weights.length];
			int total=0;
			for(int i=0; i<weights.length; i++) {
				total+=weights[i];
				work[i]=weights[i];
			}
			int[] thresh=new int[weights.length];
			thresh[0]=weights[0]*10000/total;
			for(int i=1; i<weights.length; i++) {
				thresh[i]=thresh[i-1]+weights[i]*10000/total;
			}
			Random rnd=new Random();
			rnd.setSeed(System.currentTimeMillis());
			int achtung=Math.abs(rnd.nextInt())%thresh[thresh.length-1]+1;
			for(int i=0; i<weights.length; i++) {
				if (thresh[i]>=achtung) {
					vals[0]=i;
					work[i]=Integer.MIN_VALUE;
					break;
				}
			}
			for(int i=1; i<weights.length; i++) {
				int maxIdx=indexOfMax(work);
				vals[i]=maxIdx;
				work[maxIdx]=Integer.MIN_VALUE;
			}
			order=vals;
			// ads are stored as records following the weight list
			RecordStoreHelper recStore=new RecordStoreHelper("tqp_adv",(byte)0);
			for(int i=0; i<order.length; i++) {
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
						ht.put("url",provider.getUrl());
						ht.put("type",String.valueOf(2));
						if (provider.getWeight()!=null)
							ht.put("weight",provider.getWeight());
					}
					items=new Hashtable[1];
					items[0]=ht;
					imageUrls=null;
					newsItems[i]=createItem(0);
					continue;
				}
				byte[] adAbs=recStore.readRecord(order[i]+1);
				if (adAbs!=null && adAbs.length>0) {
					// create ad from record
					try {
						ByteArrayInputStream content=new ByteArrayInputStream(adAbs);
						InputStreamReader contentReader=new InputStreamReader(content,"UTF-8");
						ErrorContext contentEC=new ErrorContext(contentReader);
						Tag tag;
						
						while ((tag=contentEC.nextTag()).getType()!=8) {
							String xmltag=tag.getName();
							if (xmltag==null) continue;
							if (tag.getType()!=16 &&  xmltag.equals("games")) {
								parseItems(contentEC,xmltag);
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
		if (newsItems[index]==null)
			newsItems[index]=createItem(order[index]);
		
		return newsItems[index];
	}
	
	final void loadNews()
	{		
		byte[] newsAbs=new RecordStoreHelper("tqp_set",(byte)0).readRecord(1);
		if (newsAbs!=null && newsAbs.length>0) {
			// parse news
			try {
				ByteArrayInputStream content=new ByteArrayInputStream(newsAbs);
				InputStreamReader contentReader=new InputStreamReader(content,"UTF-8");
				ErrorContext contentEC=new ErrorContext(contentReader);
				Tag tag;
				
				while ((tag=contentEC.nextTag()).getType()!=8) {
					String xmltag=tag.getName();
					if (xmltag==null) continue;
					if (tag.getType()!=16 &&  xmltag.equals("news")) {
						parseItems(contentEC,xmltag);
					}
				}
				
				contentReader.close();
				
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
		int langIdx=provider.indexOfLang(provider.getCurrentLanguage());
		String i,t,du;
		Image di=null;
		String tu=null;
		String tux=null;
		i=t=du=null;
		int type=0;
		if (items[index].get("type")!=null) {
		 	type=Integer.parseInt((String)items[index].get("type"));
		 	if (type==2 || type==1) {
		 		//fb and join items use a fixed language order
		 		String currentLang=provider.getCurrentLanguage();
		 		int languageIndex=-1;
		 		String[] languages=new String[]{" ","en","de","it","es","ar","fr","nl","pt","vi","id","ms","th","ru","pl","tr"};
		 		for(int i3=0; i3<languages.length; i3++) {
		 			if (languages[i3].equals(currentLang))
		 				languageIndex=i3;
		 		}
		 		langIdx=languageIndex;
		 	}
		}
		if (items[index].get("title")!=null)
			t=((String[])items[index].get("title"))[langIdx];
		if (items[index].get("text")!=null)
			i=((String[])items[index].get("text"))[langIdx];
		if (imageUrls!=null && imageUrls[index]!=null && imageUrls[index].length()>0)
			di=Crypto.createImage(imageUrls[index]);
		if (items[index].get("date")!=null)
			du=(String)items[index].get("date");
		if (items[index].get("url")!=null) {
			tu=(String)items[index].get("url");
			if (items[index].get("urltext")!=null)
				tux=((String[])items[index].get("urltext"))[langIdx];
		}
		return new NewsItem(t,i,di,du,tu,tux,type);
	}
	
	final RankingEntry[] takeRankings()
	{
		if (rankings==null || rankings.isEmpty()) {
			// try to load from record store
			byte[] rankingsAbs=new RecordStoreHelper("tqp_set",(byte)0).readRecord(2);
			if (rankingsAbs!=null) {
				// parse rankings
				try {
					ByteArrayInputStream content=new ByteArrayInputStream(rankingsAbs);
					InputStreamReader contentReader=new InputStreamReader(content,"UTF-8");
					ErrorContext contentEC=new ErrorContext(contentReader);
					parseRankings(contentEC);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			} else {
				// ranking information not available
				return null;
			}
		}
		RankingEntry[] array=new RankingEntry[rankings.size()];
		for(int listCntr=0; listCntr<array.length; listCntr++) {
			Hashtable ht=(Hashtable)rankings.elementAt(listCntr);
			int langIdx=provider.indexOfLang(provider.getCurrentLanguage());
			
			String url=(String)ht.get("url");
			if (url!=null && url.length()>0) {
				 ht.get("urltext");
			}
			if (ht.get("size")!=null) {
				 Integer.parseInt((String)ht.get("size"));
			}
			
			Vector v=(Vector)ht.get("table");
			
			String[] _ranks=new String[v.size()];
			String[] _names=new String[v.size()];
			String[] _results=new String[v.size()];
			for(int ctr=0; ctr<v.size(); ctr++) {
				Hashtable tmp=(Hashtable)v.elementAt(ctr);
				_ranks[ctr]=(String)tmp.get("rank");
				_names[ctr]=(String)tmp.get("name");
				_results[ctr]=(String)tmp.get("result");
			}
			array[listCntr]=new RankingEntry(((String[])ht.get("title"))[langIdx],_ranks,_names,_results);
		}
		
		rankings.removeAllElements();
		rankings=null;
		return array;
	}
	
	final void save()
	{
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
						gamesBuf.append(buildItemXml(imageUrls[i],items[i]));
						gamesBuf.append("</games>");
						gamesBuf.append("</update>");
						xml=gamesBuf.toString();
					} else {
						xml="";
					}
					recStore.writeString(xml,++adIdx);
				}
			}
		}
	}
	
	final void clearCache()
	{
		items=null;
		imageUrls=null;
		System.gc();
	}
}
