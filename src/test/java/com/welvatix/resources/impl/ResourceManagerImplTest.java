package com.welvatix.resources.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.Base64;

import com.welvatix.resources.ResourceException;
import com.welvatix.resources.ResourceManager;
import com.welvatix.resources.ResourceManagerFactory;
import com.welvatix.resources.oModelClient.Avatar;
import com.welvatix.resources.oModelClient.Color;
import com.welvatix.resources.oModelClient.CustomizedAvatar;
import com.welvatix.resources.oModelClient.Texture;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerImplTest {

	/** Avatar 1: customizable 2 / item 3 with RGB(10,20,30) and pattern 4, customizable 5 / print item 1 with print 7. */
	private static final String SAMPLE = "QgAJAWIDChQeBEUBBw==";

	private static final String AVCONFIG = "{\"Avatar\":[{\"id\":1,\"name\":\"Boy\",\"cat\":0,\"unknown\":true,"
			+ "\"Feature\":{\"Customizable\":[{\"id\":2,\"name\":\"Eyes\",\"color_swatch\":\"eyes.json\","
			+ "\"customizable_item\":[{\"id\":3,\"type\":0,\"pattern\":[{\"id\":4,\"pm\":\"p.png\"}]}]}]},"
			+ "\"Style\":{\"Customizable\":[{\"id\":5,\"name\":\"Shirt\","
			+ "\"customizable_item\":[{\"id\":1,\"type\":2,\"print\":[{\"id\":7,\"pm\":\"pr.png\"}]}]}]}}]}";

	private Context context;

	private ResourceManager manager;

	@Before
	public void setUp() throws IOException {
		// Category "0" gets a full config and category "1" a truncated one that must fail to
		// parse. The swatch and table files are what the lookups below read.
		write(PathQueryImpl.getAvatarConfigPath("0"), AVCONFIG);
		write(PathQueryImpl.getAvatarConfigPath("1"), "{\"Avatar\":[");
		write(PathQueryImpl.getColorSwatchTablePath("0") + "/eyes.json", "{\"colors\":[{\"c0\":\"0A141E\"},{\"c0\":\"FF8000\"}]}");
		write(PathQueryImpl.getColorTablePath("0") + "/table.json",
				"{\"colorTable\":[{\"c0\":\"FF8000\",\"c1\":\"0080FF\",\"c2\":\"80FF00\",\"c3\":\"000000\"}]}");
		context = RuntimeEnvironment.getApplication();
		// The manager is made only after the files exist.
		manager = ResourceManagerFactory.getResourceManager(context);
	}

	private static void write(String path, String text) throws IOException {
		// Missing folders are created first. FileWriter replaces earlier content, so every setUp
		// starts from the same files.
		new File(path).getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(path)) {
			writer.write(text);
		}
	}

	@Test
	public void avatarConfigIsReadAndCustomizedAvatarDecodesAndEncodesBack() throws ResourceException {
		Avatar avatar = manager.loadAvatarConfigJsonByAvatarCategory("0").getAvatar().get(0);
		assertEquals("Boy", avatar.getName());
		assertEquals("eyes.json", avatar.getFeature().getCustomizableList().get(0).getColorSwatchString());

		CustomizedAvatar customized = manager.getCustomizedAvatar(SAMPLE);
		assertEquals(1, customized.getId());
		assertEquals(20, customized.getCustomizedItems().get(0).getGreen());
		assertEquals(4, customized.getCustomizedItems().get(0).getPattern().get_id());
		assertEquals(7, customized.getCustomizedItems().get(1).getPrintItem().get_id());
		// Decoding and then encoding must give back exactly the input bytes.
		assertEquals(SAMPLE, Base64.encodeToString(manager.getCustomizedAvatarBytes(customized), Base64.NO_WRAP));
	}

	@Test
	public void categoryOfACustomizedAvatarSurvivesAndOneWithoutItemsEncodesToNull() throws Exception {
		// This config differs from category 0 only in its cat value.
		write(PathQueryImpl.getAvatarConfigPath("2"), AVCONFIG.replace("\"cat\":0", "\"cat\":2"));
		// avatar 1 of category 2, customizable 2 / item 3
		CustomizedAvatar customized = manager.getCustomizedAvatar("QRACAQID");
		// Encoding must keep category 2 and not fall back to 0.
		assertEquals("QRACAQID", Base64.encodeToString(manager.getCustomizedAvatarBytes(customized), Base64.NO_WRAP));
		// avatar 1 of category 0 with no elements
		assertNull(manager.getCustomizedAvatarBytes(manager.getCustomizedAvatar("QAAAAQ==")));
	}

	@Test
	public void unknownItemDecodesToNullAndBrokenConfigIsCode1() {
		// Passes only if a call throws ResourceException with code 1. The broken category "1"
		// config is the one expected to throw.
		try {
			// avatar 1, customizable 2, item 9 (customizable 2 has only item 3)
			assertNull(manager.getCustomizedAvatar("QQACAQIJ"));
			manager.getAvatarJsonByAvatarId("1", "1");
		} catch (ResourceException e) {
			assertEquals(1, e.getErrorCode());
			return;
		}
		// Reached only when neither call throws.
		throw new AssertionError("a broken avconfig.json must give ResourceException code 1");
	}

	@Test
	public void colorSwatchAndComplementLookups() throws ResourceException, IOException {
		Color orange = manager.getColorSwatchs("0", "eyes.json").getColorList().get(1);
		// FF8000 splits into 0xFF = 255 red and 0x80 = 128 green.
		assertEquals(255, orange.getR());
		assertEquals(128, orange.getG());
		// The complement is the c1 value of the table row whose c0 matches.
		assertEquals("0080FF", manager.getColorComplement("FF8000", "table.json", "0").getComplement1Color());
		// a table of another category is found once the first category's tables are loaded
		write(PathQueryImpl.getColorTablePath("3") + "/later.json", "{\"colorTable\":[{\"c0\":\"FF8000\",\"c1\":\"123456\",\"c2\":\"80FF00\",\"c3\":\"000000\"}]}");
		// later.json is written after category 0's tables were read, and it must still be found.
		assertEquals("123456", manager.getColorComplement("FF8000", "later.json", "3").getComplement1Color());
		// a category without a colour folder finds nothing
		assertNull(manager.getColorSwatchs("2", "none.json"));
	}

	@Test
	public void swatchesWithOtherColoursAndTexturesWithOtherFilesDiffer() throws ResourceException, IOException {
		// RGB(0,10,20) and RGB(0,11,10) hash alike
		write(PathQueryImpl.getColorSwatchTablePath("0") + "/hair.json", "{\"colors\":[{\"c0\":\"000A14\"}]}");
		write(PathQueryImpl.getColorSwatchTablePath("0") + "/skin.json", "{\"colors\":[{\"c0\":\"000B0A\"}]}");
		// Equality must compare the colours, not the hashes alone, or these two would match.
		assertNotEquals(manager.getColorSwatchs("0", "eyes.json"), manager.getColorSwatchs("0", "hair.json"));
		assertNotEquals(manager.getColorSwatchs("0", "hair.json"), manager.getColorSwatchs("0", "skin.json"));

		Texture a = new Texture();
		a.setFileName("a.png");
		Texture b = new Texture();
		b.setFileName("b.png");
		// Textures that differ only by file name are unequal.
		assertNotEquals(a, b);
	}

	@Test
	public void textsWithOppositeHashesGetTheirOwnImageFolders() throws ResourceException {
		// "hello".hashCode() is 99162322, "aelumzui".hashCode() is -99162322
		assertNotEquals(manager.generateTextImageDirectory(0, "hello", false), manager.generateTextImageDirectory(0, "aelumzui", false));
	}

	@Test
	public void savedAvatarListKeepsTheNewestTen() throws ResourceException {
		// Starts from an empty saved list, whatever earlier tests stored.
		new File(manager.getPathQuery().getSavedAvatarPath("0")).delete();
		// This folder is named by "avatar0".hashCode() under the generated path. Dropping avatar0
		// from the list must delete it.
		File oldestFolder = new File(PathQueryImpl.getGeneratedPath("0"), String.valueOf("avatar0".hashCode()));
		oldestFolder.mkdirs();
		for (int i = 0; i <= 10; i++) {
			manager.storeCustomizedAvatar(context, "0", "avatar" + i);
		}
		// Eleven entries, avatar0 to avatar10, exceed the limit of ten, so avatar0 is dropped.
		// Storing avatar5 again moves it to the end without a duplicate, which leaves avatar1
		// first and avatar5 last.
		manager.storeCustomizedAvatar(context, "0", "avatar5");

		List<String> saved = manager.readSavedAvatars("0");
		assertEquals(10, saved.size());
		assertEquals("avatar1", saved.get(0));
		assertEquals("avatar5", saved.get(9));
		assertFalse(oldestFolder.exists());
	}
}
