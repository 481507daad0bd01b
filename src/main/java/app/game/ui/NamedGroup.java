/*
 * Pairs a name with a list of names and writes them as <v n="name"> containing one <g n="..."/>
 * per entry, without escaping. equals compares only the name and casts its argument without a type
 * check.
 */
package app.game.ui;

final class NamedGroup {
	String name;
	String[] names;
	NamedGroup(String name, String[] names) {
		this.name = name;
		this.names = names;
	}
	
	final String toXml() {
		StringBuffer buf;
		buf = new StringBuffer("");
		buf.append("<v n=\"").append(name).append("\">");
		for(int ctr=0; ctr<names.length; ctr++) {
			buf.append("<g n=\"").append(names[ctr]).append("\"/>");
		}
		buf.append("</v>");
		return buf.toString();
	}
	public final boolean equals(Object other){
		return this.name.equals(((NamedGroup)other).name);
	}
}
