package com.dianping.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dianping.model.GroupTag;
import com.dianping.model.SelectElement;

import java.util.Arrays;

import org.junit.Test;

public class ArchiveTest {

    private static DPObject element(String name, String code, int flag) {
        return new DPObject("SelectElement").edit()
                .putString("Name", name)
                .putString("Code", code)
                .putInt("SelectedFlag", flag)
                .putInt("ShowType", 2)
                .generate();
    }

    private static DPObject groupTag() {
        return new DPObject("GroupTag").edit()
                .putObject("PeopleProperty", element("两人", "p2", 1))
                .putArray("PropertyList", new DPObject[]{element("室内", "in", 0), element("外景", "out", 1)})
                .generate();
    }

    @Test
    public void editorObjectDecodesThroughModelDecoderWithNestedObjectAndArray() throws Exception {
        DPObject archived = new DPObject(groupTag().toByteArray(), 0, groupTag().toByteArray().length);

        GroupTag tag = archived.decodeToObject(GroupTag.DECODER);

        assertEquals("两人", tag.peopleProperty.name);
        assertEquals(1, tag.peopleProperty.selectedFlag);
        assertEquals(2, tag.propertyList.length);
        assertEquals("out", tag.propertyList[1].code);
        assertEquals(2, tag.propertyList[1].showType);
        assertEquals("室内", archived.getArray("PropertyList")[0].getString("Name"));
        assertEquals("p2", archived.getObject("PeopleProperty").getString("Code"));
    }

    @Test
    public void unknownMembersAreSkipped() throws Exception {
        DPObject withExtras = new DPObject("SelectElement").edit()
                .putObject("Unknown", groupTag())
                .putString("Name", "婚纱")
                .putArray("Others", new DPObject[]{element("x", "y", 0)})
                .putLong("Stamp", 42L)
                .putString("Code", "dress")
                .generate();

        SelectElement element = withExtras.decodeToObject(SelectElement.DECODER);

        assertEquals("婚纱", element.name);
        assertEquals("dress", element.code);
    }

    @Test
    public void objectOfAnotherClassIsNotDecoded() throws Exception {
        assertNull(element("a", "b", 0).decodeToObject(GroupTag.DECODER));
    }

    @Test
    public void brokenArchiveRaisesArchiveException() {
        byte[] bytes = groupTag().toByteArray();
        byte[] truncated = Arrays.copyOf(bytes, bytes.length - 5);
        try {
            new DPObject(truncated, 0, truncated.length).decodeToObject(GroupTag.DECODER);
            fail("a truncated archive decoded");
        } catch (ArchiveException expected) {
        }
    }
}
