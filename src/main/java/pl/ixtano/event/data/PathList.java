package pl.ixtano.event.data;

public class PathList extends DataEntryArrayList<Path> {
	private static final long serialVersionUID = -1790108855395971095L;

	/**
	 * Throws if an entry's name is null.
	 */
	public Path getByName(String name) {
		for (int i = 0; i < this.size(); i++) {
			Path p = this.get(i);
			if (p.name.equals(name))
				return p;
		}
		return null;
	}
	
	/**
	 * Looks up by ID; an unknown path counts as visible.
	 */
	public boolean isHidden(String id) {
		Path p = this.getById(id);
		return p == null ? false : p.hidden;
	}
	
	
}
