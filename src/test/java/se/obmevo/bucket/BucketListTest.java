package se.obmevo.bucket;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import se.obmevo.util.StringUtil;

class BucketListTest {

	@Test
	void listOfStringBooleanAndElementItemsRoundTripsThroughXml() throws Exception {
		BucketList<IBucketItem> lst = new BucketList<>();
		lst.add(new BucketString("text"));
		lst.add(new BucketBoolean(true));
		lst.add(new BucketElement(StringUtil.getXMLRootElement("<cfg a=\"1\"><v>x</v></cfg>")));
		BucketList<BucketString> inner = BucketList.convert(java.util.List.of("p", "q"));
		lst.add(inner);

		String strXML = StringUtil.formatXML(BucketUtil.getElement(lst));
		IBucketItem back = BucketUtil.parse(strXML);

		assertInstanceOf(BucketList.class, back);
		BucketList<?> lstBack = (BucketList<?>) back;
		assertEquals(4, lstBack.size());
		assertEquals("text", ((BucketString) lstBack.get(0)).getValue());
		assertTrue(((BucketBoolean) lstBack.get(1)).getValue());
		assertEquals("1", ((BucketElement) lstBack.get(2)).getValue().getAttribute("a"));
		assertEquals("x", ((BucketElement) lstBack.get(2)).getValue().getTextContent());
		assertEquals("p,q", lstBack.get(3).toString());
		assertEquals(lst.get(0), lstBack.get(0));
		assertTrue(new java.util.HashSet<>(lstBack).contains(lst.get(0)));

		BucketElement item = (BucketElement) lst.get(2);
		org.w3c.dom.Element elFirst = item.serializeValue();
		item.serializeValue();
		assertEquals("x", elFirst.getTextContent());
	}
}
