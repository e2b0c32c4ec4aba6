package app.session;

/**
 * A row of a sectioned list (app.adapters.SectionListAdapter): the section it belongs to and the
 * child inside it, or child -1 when the row is the section's header.
 */
public class FlatPosition {

	public final int section;
	public final int child;

	/** The header row of a section. */
	public FlatPosition(int section) {
		this(section, -1);
	}

	public FlatPosition(int section, int child) {
		this.section = section;
		this.child = child;
	}
}
