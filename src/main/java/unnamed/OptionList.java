/*
 * The pick sources the chooser dialog shows, in the order of its items.
 */
package unnamed;

import java.util.ArrayList;

public final class OptionList extends ArrayList<PickSource> {}
