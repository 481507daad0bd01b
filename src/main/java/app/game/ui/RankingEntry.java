package app.game.ui;

/**
 * This class represents a ranking list.
 */
public final class RankingEntry {
	private String title;
	private String[] ranks;
	private String[] names;
	private String[] results;
	
	/**
	 * ranks, names and results are parallel arrays, one entry per result row in read order. A
	 * results entry is null when the row had no text.
	 */
	RankingEntry(String title, String[] ranks, String[] names, String[] results)
	{
		this.title=title;
		this.ranks=ranks;
		this.names=names;
		this.results=results;
	}
	
	/**
	 * Returns the title.
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * Returns the ranks.
	 * @return the ranks
	 */
	public final String[] getRanks() {
		return ranks;
	}

	/**
	 * Returns the names.
	 * @return the names
	 */
	public final String[] getNames() {
		return names;
	}

	/**
	 * Returns the result.
	 * @return the result
	 */
	public final String[] getResults() {
		return results;
	}

}
