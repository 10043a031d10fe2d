// Stand-in for the Shield feature interface: titles of sections, for indexes.
package com.dianping.shield.feature;

public interface SectionTitleInterface {

    String getSectionTitle(int section);
}
