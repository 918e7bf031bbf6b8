/*
 * Serves avatar data on the client. It reads per-category avatar configuration and color table
 * JSON files from paths given by PathQueryImpl, and caches what it parses in instance maps. It
 * also converts customized avatars to and from a compact byte form. Encoding runs
 * getCustomizedAvatarBytes, which flattens a CustomizedAvatar into an InternalAvatar of
 * CustomizableElement records for CustomizedAvatarCodec.encode; decoding goes from Base64 text
 * through CustomizedAvatarCodec.decode and convertFromCustomizedAvatarInternalFormat, which looks
 * up the avatar and its customizables to rebuild items. Color tables and swatches load lazily per
 * category when a requested name is missing from its cache, and most server-side ResourceManager
 * operations throw an API_UNSUPPORTED ResourceException here.
 */
package com.welvatix.resources.impl;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.welvatix.resources.PathQuery;
import com.welvatix.resources.ResourceException;
import com.welvatix.resources.ResourceManager;
import com.welvatix.resources.datatype.ObjectParser;
import com.welvatix.resources.datatype.ObjectParserFactory;
import com.welvatix.resources.oModelClient.AvConfig;
import com.welvatix.resources.oModelClient.Avatar;
import com.welvatix.resources.oModelClient.Color;
import com.welvatix.resources.oModelClient.ColorComplementTable;
import com.welvatix.resources.oModelClient.ColorComplements;
import com.welvatix.resources.oModelClient.ColorSwatch;
import com.welvatix.resources.oModelClient.Customizable;
import com.welvatix.resources.oModelClient.CustomizableItem;
import com.welvatix.resources.oModelClient.CustomizedAvatar;
import com.welvatix.resources.oModelClient.CustomizedItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * Instances come from getInstance, which keeps one in a static field, so the caches below live as
 * long as that single instance.
 */
public class ResourceManagerClientImpl implements ResourceManager {

	private static final String TAG = " ResourceManagerClientImpl ";

	/**
	 * Shared by all instances and created on the first getPathQuery call.
	 */
	protected static PathQuery query = null;

	/**
	 * Gates the verbose and debug log calls throughout the conversion and parsing code.
	 */
	static final boolean DEBUG_ON = true;

	static final boolean DEBUG_CUSTOMIZED_ON = false;

	/**
	 * JSON keys: colorTable holds the array of complement rows in a table file, colors holds the
	 * array of swatch entries, and c0 to c3 hold the base color and its three complements within
	 * one row.
	 */
	private static final String COLOR_TABLE = "colorTable";

	private static final String COLOR_NODE = "colors";

	private static final String COLOR_NODE_HEX = "c0";

	private static final String COLOR_COMPONENT_CO = "c0";

	private static final String COLOR_COMPONENT_C1 = "c1";

	private static final String COLOR_COMPONENT_C2 = "c2";

	private static final String COLOR_COMPONENT_C3 = "c3";

	/**
	 * Single instance returned by getInstance, built once with the application context.
	 */
	private static ResourceManager impl = null;

	/**
	 * Held weakly so the manager does not keep a Context alive;
	 * convertFromCustomizedAvatarInternalFormat builds items only while it still resolves.
	 */
	protected WeakReference<Context> mContext = null;

	/**
	 * JSON parser used by every file parse in this class, both tree parsing for color files and
	 * object binding for avatar configurations.
	 */
	protected ObjectParser parser = ObjectParserFactory.getParser(ObjectParserFactory.JSON);

	protected ResourceManagerClientImpl(Context context) {
		this.mContext = new WeakReference<Context>(context);
	}

	/**
	 * Avatars keyed by avatar id text, checked by getAvatarJsonByAvatarId before it reads the
	 * configuration file.
	 */
	Map<String, Avatar> avatarCacheMap = new HashMap<String, Avatar>();

	/**
	 * Complement tables keyed by file base name plus ".json", so a lookup name must carry that
	 * suffix, for example "warm.json".
	 */
	Map<String, ColorComplementTable> colorComplementCacheMap = new HashMap<String, ColorComplementTable>();

	/**
	 * Swatches keyed the same way as the complement tables, by file base name plus ".json".
	 */
	Map<String, ColorSwatch> colorSwatchCacheMap = new HashMap<String, ColorSwatch>();


	/**
	 * Per avatar id, the combined feature and style customizables, built once by
	 * getCustomizableListForAvatar and reused for each later element lookup.
	 */
	private SparseArray<List<Customizable>> avatarCustomizableMap = new SparseArray<List<Customizable>>();

	/**
	 * Rebuilds a CustomizedAvatar from decoded elements. The avatar comes from the category's
	 * configuration, then each element is matched to a customizable and item and turned into a
	 * CustomizedItem with its color swatch, pattern, print or RGB values. Returns null when the
	 * avatar is not found or when any element names an item id its customizable lacks; elements
	 * whose customizable id matches nothing are skipped.
	 */
	private CustomizedAvatar convertFromCustomizedAvatarInternalFormat(InternalAvatar cusAvatar)
			throws ResourceException {
		int avatarId = cusAvatar.avatarId;
		int categoryId = cusAvatar.avatarCategory;

		if (ResourceManagerClientImpl.DEBUG_ON) {
			Log.v(this.TAG, " convertFromCustomizedAvatarInternalFormat avatarId = " + avatarId);
		}
		CustomizedAvatar customizedAvatar = null;
		Avatar temp = null;
		try {
			// Ids are turned into decimal strings because the lookup compares against the
			// configuration's ids in text form.
			temp = getAvatarJsonByAvatarId(categoryId + "", avatarId + "");
		} catch (ResourceException e) {
			e.printStackTrace();
			// Rethrows as a new ResourceException carrying the same message and error code.
			throw new ResourceException(e.getMessage(), e.getErrorCode());
		}
		if (ResourceManagerClientImpl.DEBUG_ON) {
			Log.v(this.TAG, " convertFromCustomizedAvatarInternalFormat temp = " + temp);
		}
		if (temp != null) {

			customizedAvatar = new CustomizedAvatar(temp);
		}
		else {
			return null;
		}
		List<CustomizedItem> customizedItems = customizedAvatar.getCustomizedItems();

		for (CustomizableElement element : cusAvatar.elements) {
			Customizable customizable = getCustomizable(element, temp);
			if (customizable != null) {
				// The swatch name comes from the customizable and is looked up within the avatar's
				// category, loading that category's swatch files on a cache miss; a null swatch is
				// passed on as is.
				ColorSwatch colorSwatch = getColorSwatchs(String.valueOf(categoryId),
						customizable.getColorSwatchString());
				CustomizableItem customizableItem = customizable.getCustomizableForId(element.customizableItemId);
				if (customizableItem == null) {
					if (ResourceManagerClientImpl.DEBUG_ON) {
						Log.v(TAG, "Couldnot construct avatar because of mising item in :" + customizable
								+ " we dont have customizableItemId:" + element.customizableItemId);
					}
					// One missing item abandons the whole avatar rather than returning a partial
					// one.
					return null;
				}
				int type = customizableItem.getType();
				CustomizedItem item = null;
				// Once the Context has been collected, item stays null and this element is dropped
				// while the loop goes on.
				if (this.mContext != null && this.mContext.get() != null) {
					item = new CustomizedItem(customizable, element.customizableItemId, colorSwatch);
				}
				if (item != null) {
					// Print-type items take the stored pattern id as a print and ignore any color;
					// every other type applies the pattern first and then the color.
					if (type == CustomizableItem.CUSTOMIZATION_TYPE.CUSTOMIZATION_TYPE_PRINT.ordinal()) {
						if (element.hasPattern) {
							item.updatePrint(element.patternId, customizableItem);
						}
					}
					else {
						if (element.hasPattern) {
							item.updatePattern(element.patternId, customizableItem);
						}
						if (element.hasColor) {
							// Color parts are stored as decimal strings, for example "255", and
							// are parsed back to ints here.
							item.updateColor(Integer.parseInt(element.red), Integer.parseInt(element.green),
									Integer.parseInt(element.blue));
						}
					}
				}
				if (item != null) {
					customizedItems.add(item);
				}
			}
		}
		return customizedAvatar;
	}

	/**
	 * Flattens a CustomizedAvatar into an InternalAvatar. It checks that each id fits its codec
	 * field and counts colors and patterns so that encode can size its buffer.
	 */
	private InternalAvatar convertToCustomizedAvatarInternalFormat(CustomizedAvatar customizedAvatar)
			throws ResourceException {

		InternalAvatar internalAvatar = null;
		List<CustomizedItem> items = customizedAvatar.getCustomizedItems();
		// A null or empty item list gives null, and the caller then gets no bytes.
		if (items == null || items.size() == 0) {
			return internalAvatar;
		}
		internalAvatar = new InternalAvatar();
		internalAvatar.avatarId = customizedAvatar.getId();
		internalAvatar.avatarCategory = customizedAvatar.getCategory();

		List<CustomizableElement> elements = new ArrayList<ResourceManagerClientImpl.CustomizableElement>();
		int colorCount = 0;
		int patternCount = 0;
		for (CustomizedItem item : items) {
			CustomizableElement element = new CustomizableElement();
			element.customizableId = item.getCustomizableCategoryId();
			// The customizable id shares its byte with two flag bits, so it must fit in 5 bits: 31
			// passes, 32 throws ID_OUT_OF_RANGE.
			if (element.customizableId > CustomizedAvatarCodec.ID_1_MASK) {
				throw new ResourceException("Customizable ID out of Range", ResourceException.ID_OUT_OF_RANGE);
			}

			element.customizableItemId = item.getId();
			// The item id gets a byte of its own, so 255 is the largest accepted value.
			if (element.customizableItemId > CustomizedAvatarCodec.ID_2_MASK) {
				throw new ResourceException("CustomizableItem ID out of Range", ResourceException.ID_OUT_OF_RANGE);
			}

			// A colored item carries its pattern, if any; an uncolored one may carry a print item
			// instead. Either id goes into the same patternId slot with hasPattern set.
			if (item.hasColor()) {
				element.red = String.valueOf(item.getRed());
				element.blue = String.valueOf(item.getBlue());
				element.green = String.valueOf(item.getGreen());
				element.hasColor = true;
				colorCount++;
				if (item.getPattern() != null) {
					patternCount++;
					element.patternId = item.getPattern().get_id();
					element.hasPattern = true;
				}
			}
			else {
				if (item.getPrintItem() != null) {
					patternCount++;
					element.patternId = item.getPrintItem().get_id();
					element.hasPattern = true;
				}
			}
			elements.add(element);
		}
		// These counts must match the flags set on the elements, since encode sizes its array from
		// them.
		internalAvatar.colorSetCount = colorCount;
		internalAvatar.patternCount = patternCount;
		internalAvatar.elements = elements;
		return internalAvatar;
	}

	/**
	 * Returns the first customizable of the avatar whose id equals the element's customizableId,
	 * or null when none matches.
	 */
	private Customizable getCustomizable(CustomizableElement element, Avatar avatar) {
		List<Customizable> customizableList = getCustomizableListForAvatar(avatar);
		if (customizableList != null && customizableList.size() > 0) {
			for (Customizable customizable : customizableList) {
				if (customizable.getId() == element.customizableId) {
					return customizable;
				}
			}
		}
		return null;
	}

	/**
	 * Feature customizables come before style customizables. addAll copies the element references
	 * when the list is built, so the cached list per avatar id does not follow later changes to
	 * the avatar's own lists.
	 */
	private List<Customizable> getCustomizableListForAvatar(Avatar avatar) {
		List<Customizable> customizableList = avatarCustomizableMap.get(avatar.getId());
		if (customizableList == null) {
			customizableList = new ArrayList<Customizable>();
			List<Customizable> featureCustomizables = avatar.getFeature().getCustomizableList();
			List<Customizable> styleCustomizables = avatar.getStyle().getCustomizableList();
			if (featureCustomizables != null && featureCustomizables.size() > 0) {
				customizableList.addAll(featureCustomizables);
			}
			if (styleCustomizables != null && styleCustomizables.size() > 0) {
				customizableList.addAll(styleCustomizables);
			}
			avatarCustomizableMap.put(avatar.getId(), customizableList);
		}
		return customizableList;
	}

	/**
	 * Keeps one instance in a static field; the first call fixes its context to the application
	 * context, and contexts passed on later calls are ignored.
	 */
	public static ResourceManager getInstance(Context context) {
		if (impl == null) {
			impl = new ResourceManagerClientImpl(context.getApplicationContext());
		}
		return impl;
	}

	/**
	 * Parses every .json file in the category's color table folder and stores each under its base
	 * name plus ".json", replacing any earlier entry of the same name.
	 */
	private void loadColorComplementCacheMap(String categoryId) {
		String fullPath = PathQueryImpl.getColorTablePath(categoryId);
		List<String> files = getFilesinFolder(fullPath, ".json");
		if (files != null && files.size() > 0) {
			for (String filePath : files) {
				String fileName = FilenameUtils.getBaseName(filePath);
				ColorComplementTable colorComplementTable = parseColorComponentTableJackson(filePath);
				if (colorComplementTable != null) {
					colorComplementCacheMap.put(fileName + ".json", colorComplementTable);
				}
			}
		}
	}

	/**
	 * Same pattern as the complement loader, applied to the swatch folder; a null category loads
	 * nothing.
	 */
	private void loadColorComplementSwatchMap(String categoryId) {
		if (categoryId == null) {
			return;
		}
		String fullPath = PathQueryImpl.getColorSwatchTablePath(categoryId);

		List<String> colorSwatchfiles = getFilesinFolder(fullPath, ".json");

		if (colorSwatchfiles != null && colorSwatchfiles.size() > 0) {
			for (String filePath : colorSwatchfiles) {
				String fileName = FilenameUtils.getBaseName(filePath);
				ColorSwatch colorSwatch = parseColorSwatchJackson(filePath);
				if (colorSwatch != null) {
					colorSwatchCacheMap.put(fileName + ".json", colorSwatch);
				}
			}
		}
	}

	/**
	 * Reads a table file whose colorTable array holds rows keyed c0 to c3, and returns a table of
	 * those rows in file order. Parse or read errors are only printed, so the caller still gets a
	 * table, with no rows when the file could not be parsed.
	 */
	private ColorComplementTable parseColorComponentTableJackson(String filePath) {
		ColorComplementTable colorComplementTable = new ColorComplementTable();
		List<ColorComplements> colorComplements = new ArrayList<ColorComplements>();

		File file = new File(filePath);
		JsonNode node = null;
		try {
			node = parser.parse(file);
			// path returns a missing node instead of null for absent keys, so a file without
			// colorTable yields no rows and absent c1 to c3 keys do not throw.
			JsonNode tableNode = node.path(COLOR_TABLE);
			Iterator<JsonNode> it = tableNode.elements();
			while (it.hasNext()) {
				JsonNode element = it.next();
				JsonNode c0 = element.path(COLOR_COMPONENT_CO);
				JsonNode c1 = element.path(COLOR_COMPONENT_C1);
				JsonNode c2 = element.path(COLOR_COMPONENT_C2);
				JsonNode c3 = element.path(COLOR_COMPONENT_C3);
				ColorComplements complements = new ColorComplements();
				complements.setBaseColor(c0.asText());
				complements.setComplement1Color(c1.asText());
				complements.setComplement2Color(c2.asText());
				complements.setComplement3Color(c3.asText());
				colorComplements.add(complements);
			}

		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		colorComplementTable.setColorComplements(colorComplements);
		return colorComplementTable;
	}

	/**
	 * Reads the colors array, taking each entry's c0 as a hex string, and returns a swatch with
	 * those colors in file order. Errors are printed and leave the list as far as it got.
	 */
	private ColorSwatch parseColorSwatchJackson(String filePath) {
		ColorSwatch colorSwatch = new ColorSwatch();
		List<Color> colors = new ArrayList<Color>();

		File file = new File(filePath);
		JsonNode node = null;
		try {
			node = parser.parse(file);
			JsonNode tableNode = node.path(COLOR_NODE);
			Iterator<JsonNode> it = tableNode.elements();
			while (it.hasNext()) {
				JsonNode element = it.next();
				JsonNode c0 = element.path(COLOR_COMPONENT_CO);
				Color color = new Color();
				color.setColorHex(c0.asText());
				colors.add(color);
				if (DEBUG_ON) {
					Log.d(this.TAG, "color = " + c0.asText());
				}
			}

		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		colorSwatch.setColorList(colors);
		return colorSwatch;
	}

	/**
	 * Reads a whole file into an array sized from File.length. The stream is closed in finally,
	 * and any IOException is rethrown as FILE_NOT_FOUND.
	 */
	private byte[] readFileAsBytes(String filePath) throws ResourceException {
		byte[] dataBytes = null;
		FileInputStream fis = null;
		File picFile = null;
		try {
			picFile = new File(filePath);
			fis = new FileInputStream(picFile);
			dataBytes = new byte[(int) picFile.length()];
			fis.read(dataBytes, 0, dataBytes.length);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResourceException(e.getMessage(), ResourceException.FILE_NOT_FOUND);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return dataBytes;
	}

	/**
	 * Server-side operations like this one throw API_UNSUPPORTED on the client.
	 */
	@Override
	public void cleanGeneratedFolder(String gifName, String gifPath, String serverPath) throws ResourceException {
		throw new ResourceException(" API is not supported on clients ", ResourceException.API_UNSUPPORTED);
	}

	@Override
	public void cleanOldSavedAvatarFolder(String messageId, String currentDownloadingFolderName)
			throws ResourceException {
		throw new ResourceException(" API is not supported on clients ", ResourceException.API_UNSUPPORTED);
	}

	@Override
	public void clearTextImageDirectory(int messageId, boolean isFrontChat) throws ResourceException {
		throw new ResourceException(" API is not supported on clients ", ResourceException.API_UNSUPPORTED);
	}

	/**
	 * Prefixes '#' so a bare hex string like "ff8800" reaches Color.parseColor as "#ff8800",
	 * giving 0xFFFF8800 with full alpha. Text that is not a valid color makes parseColor throw
	 * IllegalArgumentException.
	 */
	@Override
	public int convertToColor(String hexColorCode) {
		int color = 0;
		hexColorCode = "#" + hexColorCode;
		color = android.graphics.Color.parseColor(hexColorCode);
		return color;
	}

	/**
	 * Formats each channel as two lowercase hex digits, so (255, 136, 0) gives "ff8800"; values
	 * over 255 produce more digits and lengthen the result.
	 */
	@Override
	public String convertToHex(int r, int g, int b) {
		return String.format("%02x%02x%02x", r, g, b);
	}

	/**
	 * Does nothing on the client and reports false.
	 */
	@Override
	public boolean deleteAnimationGeneratedImage(int messageId, String userId, String fileName) {
		return false;

	}

	@Override
	public boolean deleteAnimationResources(int messageId, String userId, String fileName) throws ResourceException {
		throw new ResourceException(" API is not supported on clients ", ResourceException.API_UNSUPPORTED);
	}

	/**
	 * Deletes a folder depth first, then the folder itself, and returns whether that last delete
	 * worked; a missing path returns false. When listFiles gives null for an existing path, it
	 * returns true without deleting anything.
	 */
	@Override
	public boolean deleteDirectory(String folderPath) {
		File file = new File(folderPath);

		if (file.exists()) {
			File[] files = file.listFiles();
			if (files == null) {
				return true;
			}

			// delete directory recursively
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i].getAbsolutePath());
				}
				else {
					files[i].delete();
				}
			}
		}

		return (file.delete());
	}

	/**
	 * Does nothing on the client.
	 */
	@Override
	public void deleteGIFDirectory(Context baseContext) {

	}

	@Override
	public boolean deleteGroupResourcesImage(int messageid, String folderName) throws ResourceException {
		throw new ResourceException(" API is not supported on clients ", ResourceException.API_UNSUPPORTED);
	}

	@Override
	public boolean deleteResources() throws ResourceException {
		throw new ResourceException(" API is not supported on clients ", ResourceException.API_UNSUPPORTED);
	}

	@Override
	public void deleteSavedAvatarsFile(String folderName) throws ResourceException {
		throw new ResourceException(" API is not supported on clients ", ResourceException.API_UNSUPPORTED);
	}

	@Override
	public String generateTextImageDirectory(int messageId, String userId, boolean isFrontChat)
			throws ResourceException {
		throw new ResourceException(" API is not supported on clients ", ResourceException.API_UNSUPPORTED);
	}

	@Override
	public List<String> generateTextImagePaths(int messageId, String userId, int numberOfPages, int fps,
			boolean isFrontChat) throws ResourceException {
		throw new ResourceException(" API is not supported on clients ", ResourceException.API_UNSUPPORTED);
	}

	/**
	 * Decodes the bytes and rebuilds the avatar. Decode errors propagate as ResourceException, and
	 * a null result means the avatar or one of its items was not found.
	 */
	@Override
	public CustomizedAvatar getAvatarFromCustomizedBytes(byte[] bytes) throws ResourceException {
		InternalAvatar cusAvatar = CustomizedAvatarCodec.decode(bytes);
		CustomizedAvatar avatar = convertFromCustomizedAvatarInternalFormat(cusAvatar);
		return avatar;
	}

	/**
	 * Checks the cache by avatar id, then reads the category's configuration and returns the first
	 * avatar whose id, written in decimal, equals avatarId, or null when none matches. A missing
	 * or null configuration throws FILE_NOT_FOUND.
	 */
	@Override
	public Avatar getAvatarJsonByAvatarId(String categoryId, String avatarId) throws ResourceException {
		Avatar avatar = avatarCacheMap.get(avatarId);
		if (avatar == null) {

			AvConfig avConfig = loadAvatarConfigJsonByAvatarCategory(categoryId);
			if (avConfig == null) {
				throw new ResourceException(" Json file is missing from the path", ResourceException.FILE_NOT_FOUND);
			}
			List<Avatar> avatars = avConfig.getAvatar();
			Log.v(this.TAG, "avatars list size = " + avatars.size());
			for (Avatar avat : avatars) {
				int avatarIdFromConfig = avat.getId();
				Log.v(this.TAG, "avatars avatarIdFromConfig = " + avatarIdFromConfig);
				// Comparing as text means an id such as "07" never matches avatar 7.
				if (avatarId.equals("" + avatarIdFromConfig)) {
					avatar = avat;
					break;
				}
			}
		}
		return avatar;
	}

	@Override
	public String getCertificatPath(Context context) throws ResourceException {
		throw new ResourceException(" API is not supported on clients ", ResourceException.API_UNSUPPORTED);
	}

	@Override
	public ColorComplements getColorComplement(String colorHex, String tableName, String categoryId) {
		// A table missing from the cache loads every table file of the category.
		if (!colorComplementCacheMap.containsKey(tableName)) {
			loadColorComplementCacheMap(categoryId);
		}
		// Still null after loading means no file of that category has this name.
		ColorComplementTable colorComplementTable = colorComplementCacheMap.get(tableName);
		if (colorComplementTable != null) {
			return colorComplementTable.getColorComplement(colorHex);
		}
		return null;
	}

	/**
	 * Looks the swatch up by name and, on a miss, loads the category's swatch files once before
	 * looking again; returns null when it is still absent.
	 */
	@Override
	public ColorSwatch getColorSwatchs(String categoryId, String colorSwatchName) {
		ColorSwatch colorSwatch = colorSwatchCacheMap.get(colorSwatchName);
		if (colorSwatch == null) {
			loadColorComplementSwatchMap(categoryId);
		}
		colorSwatch = colorSwatchCacheMap.get(colorSwatchName);

		return colorSwatch == null ? null : colorSwatch;
	}

	/**
	 * Null or empty text gives null. Otherwise the text is decoded with Base64.DEFAULT, which
	 * throws IllegalArgumentException on malformed input, and the bytes are passed to
	 * getAvatarFromCustomizedBytes.
	 */
	@Override
	public CustomizedAvatar getCustomizedAvatar(String base64String) throws ResourceException {
		if (base64String == null || base64String.isEmpty()) {
			return null;
		}
		byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
		return getAvatarFromCustomizedBytes(bytes);
	}

	/**
	 * Returns null when the avatar has no items, and throws ResourceException when an id does not
	 * fit its field.
	 */
	@Override
	public byte[] getCustomizedAvatarBytes(CustomizedAvatar customizedAvatar) throws ResourceException {
		InternalAvatar cusAvatar = convertToCustomizedAvatarInternalFormat(customizedAvatar);
		byte[] bytes = cusAvatar == null ? null : CustomizedAvatarCodec.encode(cusAvatar);

		return bytes;
	}

	/**
	 * Returns an Xpresso folder under the public Pictures directory as a path, without checking or
	 * creating it.
	 */
	@Override
	public String getFilePathToDefaultPicture() {
		File file;
		String fileName = "";
		file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		fileName = file.getAbsolutePath() + File.separator + "Xpresso";
		return fileName;
	}

	/**
	 * Returns a .temp folder inside that same Pictures path.
	 */
	@Override
	public String getFilePathToDefaultPictureDownload() {
		File file;
		String fileName = "";
		file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		fileName = file.getAbsolutePath() + File.separator + "Xpresso" + File.separator + ".temp";
		return fileName;
	}

	/**
	 * The three GIF folders sit under the root from getXpressoRootPath: GIF, .xpresso and
	 * Xpresso-GIF.
	 */
	@Override
	public String getFilePathToDownloadedGif() {
		return this.getXpressoRootPath() + File.separator + "GIF";

	}

	@Override
	public String getFilePathToHiddenGif() {
		return this.getXpressoRootPath() + File.separator + ".xpresso";
	}

	@Override
	public String getFilePathToHighGif() {
		return this.getXpressoRootPath() + File.separator + "Xpresso-GIF";
	}

	/**
	 * Lists files whose names end with the given text, so the extension may be passed with or
	 * without a dot. Unlike getFilesinFolder, it returns null when the path is not a readable
	 * folder.
	 */
	protected File[] getFilesInFolder(final String path, final String fileExtn) {

		if (DEBUG_ON) {
			Log.d(this.TAG, "getFilesInFolder folderName:" + path + " fileExtn:" + fileExtn);
		}

		File dir = new File(path);
		File[] files = dir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(fileExtn);
			}
		});
		return files;
	}

	/**
	 * A missing folder gives an empty list. A name matches only when its text after the last dot
	 * equals the extension, dot included.
	 */
	protected List<String> getFilesinFolder(String folderName, String fileExtn) {
		List<String> files = new ArrayList<String>();
		File directory = new File(folderName);
		File[] listfiles = directory.listFiles();
		if (listfiles == null) {
			return files;
		}
		for (int i = 0; i < listfiles.length; i++) {
			File file = listfiles[i];
			// The index is taken on the whole path, so for "/data/t/warm.json" the compared text
			// is ".json". The comparison is case-sensitive, and a dotless name under a dotted
			// folder compares text containing a separator and is skipped.
			int index = listfiles[i].getPath().lastIndexOf('.');
			if (index > 0) {
				String requiredString = listfiles[i].getPath().substring(index);
				if (requiredString.equals(fileExtn)) {
					files.add(file.getPath());
				}
			}
		}
		return files;

	}

	@Override
	public String getKeyStorePath(Context context) throws ResourceException {
		throw new ResourceException(" API is not supported on clients ", ResourceException.API_UNSUPPORTED);
	}

	/**
	 * Creates the shared static PathQueryImpl lazily.
	 */
	@Override
	public PathQuery getPathQuery() {
		if (query == null) {
			query = new PathQueryImpl();
		}
		return query;
	}

	@Override
	public String getResourcesDbFileString(String groupId) {
		// this signature declares no checked exception, so the exception is rethrown unchecked
		throw ResourceManagerClientImpl.<RuntimeException>sneakyThrow(
				new ResourceException(" API is not supported on clients ", ResourceException.API_UNSUPPORTED));
	}

	/**
	 * Xpresso folder at the external storage root; the GIF paths build on it.
	 */
	@Override
	public String getXpressoRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Xpresso";
	}

	/**
	 * Binds the category's avatar configuration file to AvConfig through the shared parser; a
	 * missing file becomes FILE_NOT_FOUND.
	 */
	@Override
	public AvConfig loadAvatarConfigJsonByAvatarCategory(String categoryId) throws ResourceException {
		String fullPath = PathQueryImpl.getAvatarConfigPath(categoryId);
		FileInputStream is = null;
		AvConfig config = null;
		try {
			is = new FileInputStream(fullPath);

			config = (AvConfig) parser.getObjectFromInputStream(is, AvConfig.class);

		} catch (FileNotFoundException e) {
			throw new ResourceException(e.getMessage(), ResourceException.FILE_NOT_FOUND);
		}
		return config;
	}

	@Override
	public List<String> readSavedAvatars(String imageDirectoryPath) throws ResourceException {
		throw new ResourceException(" API is not supported on clients ", ResourceException.API_UNSUPPORTED);
	}

	@Override
	public void saveDownloadedGroupThumbnail(int messageId, String imageDirectory, byte[] downloadedThumbnail)
			throws ResourceException {
		throw new ResourceException(" API is not supported on clients ", ResourceException.API_UNSUPPORTED);
	}

	@Override
	public void storeCustomizedAvatar(Context context, String base64String, String hash) throws ResourceException {
		throw new ResourceException(" API is not supported on clients ", ResourceException.API_UNSUPPORTED);

	}

	/**
	 * Lets getResourcesDbFileString throw a checked exception without declaring it. The call fixes
	 * T as RuntimeException and the cast to T is erased, so the original exception is thrown
	 * unchanged. The RuntimeException return type lets the caller write throw before the call.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * One customizable choice in the form the codec reads and writes: a customizable id, an item
	 * id, and an optional color and pattern. Color parts are decimal strings in the range 0 to
	 * 255.
	 */
	static class CustomizableElement {
		int customizableId;

		int customizableItemId;

		boolean hasPattern;

		int patternId;

		boolean hasColor;

		String red;

		String blue;

		String green;

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append(" element { ");
			builder.append(" customizableId = " + this.customizableId + " customizableItemId =  "
					+ this.customizableItemId + " colorSet = " + this.hasColor);
			if (this.hasColor) {
				builder.append(" ( ");
				builder.append("r = " + this.red);
				builder.append("g = " + this.green);
				builder.append("b = " + this.blue);
				builder.append(" ) ");
			}
			if (this.hasPattern) {
				builder.append(" ( ");
				builder.append("pattern = " + this.patternId);
				builder.append(" ) ");
			}
			builder.append(" } ");
			return builder.toString();
		}

	}

	/**
	 * Codec-level form of a customized avatar. colorSetCount and patternCount must equal the
	 * numbers of elements with hasColor and hasPattern, since encode sizes its array from them.
	 */
	static class InternalAvatar {

		int avatarId;

		int colorSetCount;

		int patternCount;

		List<CustomizableElement> elements;

		int avatarCategory;

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append(" Cus Avatar {");
			builder.append(" avatarId = " + this.avatarId + " numberOfColorSet = " + this.colorSetCount
					+ " avatarCategory = " + this.avatarCategory);
			if (this.elements != null && this.elements.size() > 0) {
				builder.append(" [ ");
				for (CustomizableElement element : this.elements) {
					builder.append(element.toString());
				}
				builder.append(" ] ");
			}
			return builder.toString();
		}
	}

	/**
	 * Byte format: four header bytes, then one record per element. Byte 0 holds the version in
	 * bits 5 to 7 and the element count in bits 0 to 4. Byte 1 holds the category, which decode
	 * reads from bits 3 and 4, plus the high size bits; byte 2 holds the low eight size bits and
	 * byte 3 the avatar id. Each record is a header byte with the customizable id in bits 0 to 4,
	 * a color flag at bit 5 and a pattern flag at bit 6, then the item id, three RGB bytes if
	 * colored, and a pattern byte if patterned.
	 */
	static final class CustomizedAvatarCodec {

		/**
		 * layout of bytes[0] 3 bits - version 5 bits - element count
		 **/
		public static final int VERSION_2 = 2;

		public static final int VERSION_SHIFT = 5;

		/**
		 * The element count uses five bits, so at most 31 elements fit in the header.
		 */
		public static final int NUMBER_OF_ELEMENT_MASK = 31;

		/**
		 * Masks bits 1 to 4 of byte 1; after the shift by 3 only bits 3 and 4 remain, so
		 * categories 0 to 3 come back, for example 0x10 gives 2.
		 */
		public static final int CATEGORY_ID_MASK = 30;

		/** 5 bits for Customizable id **/
		public static final int ID_1_MASK = 31;

		/** 8 bits for CustomizableItem id **/
		public static final int ID_2_MASK = 255;

		/**
		 * Reads the header, then walks the element records from byte 4, checking before each
		 * record that its last byte lies inside the array; a short array throws ResourceException.
		 * Versions 0 to 2 are accepted, and 3 to 7 throw AVATAR_VERSION_ERROR.
		 */
		static InternalAvatar decode(byte[] bytes) throws ResourceException {
			if (bytes == null || bytes.length < 4) {
				throw new ResourceException("Customized avatar data is truncated ", 4);
			}
			InternalAvatar avatar = new InternalAvatar();
			int size = bytes.length - 4;
			// The top three bits give the version, so a first byte of 0x43 yields version 2 and
			// three elements.
			int version = (bytes[0] & 0xe0) >> VERSION_SHIFT;
			if (version != 0) {
				if (version > VERSION_2) {
					throw new ResourceException("Version is not correct ", ResourceException.AVATAR_VERSION_ERROR);
				}
			}
			int elementCount = bytes[0] & NUMBER_OF_ELEMENT_MASK;
			avatar.avatarCategory = (bytes[1] & CATEGORY_ID_MASK) >> 3;
			// read first 3 bits from bytes[1]
			int mask = bytes[1] & 0x07;

			// these 3 bits are the high bits of the size pad stored in bytes[2]
			mask = mask << 8;
			int sizePad = bytes[2] & 0xff;
			mask = mask | sizePad;

			// The avatar id is read as one unsigned byte, 0 to 255.
			avatar.avatarId = bytes[3] & 0xff;

			List<CustomizableElement> elements = new ArrayList<ResourceManagerClientImpl.CustomizableElement>();
			int patternCount = 0;
			int colorSetCount = 0;
			size = 4;
			for (int i = 0; i < elementCount; i++) {

				if (size >= bytes.length) {
					throw new ResourceException("Customized avatar data is truncated ", 4);
				}
				int color = (bytes[size] & 32) >> 5;
				int pattern = (bytes[size] & 64) >> 6;
				// A record ends at size + 1 + 3*color + pattern, so a colored, patterned record
				// starting at byte 4 needs an array of at least 10 bytes.
				if (size + 1 + color * 3 + pattern >= bytes.length) {
					throw new ResourceException("Customized avatar data is truncated ", 4);
				}
				int customizableId = bytes[size] & ID_1_MASK;
				int customizableItemId = 0;
				// Version 1 keeps only five bits of the item id; versions 0 and 2 read the full
				// byte.
				if (version != 1) {
					size++;
					customizableItemId = bytes[size] & ID_2_MASK;
				}
				else {
					size++;
					customizableItemId = bytes[size] & CustomizedAvatarCodec.ID_1_MASK;
				}
				int patternId = 0;
				int red = 0;
				int green = 0;
				int blue = 0;
				CustomizableElement element = new CustomizableElement();
				element.customizableId = customizableId;
				element.customizableItemId = customizableItemId;
				if (color == 1) {
					size++;
					// The & 0xff mask turns signed bytes back into 0 to 255, so a stored (byte)
					// 200, which reads as -56, becomes 200.
					red = bytes[size] & 0xff;
					size++;
					green = bytes[size] & 0xff;
					size++;
					blue = bytes[size] & 0xff;
					element.red = String.valueOf(red);
					element.green = String.valueOf(green);
					element.blue = String.valueOf(blue);
					element.hasColor = true;
					colorSetCount++;
				}
				if (pattern == 1) {
					patternCount++;
					size++;
					patternId = bytes[size] & 0xff;
					element.patternId = patternId;
					element.hasPattern = true;
				}
				elements.add(element);
				// move past the last byte read for this element
				size++;
			}
			avatar.elements = elements;
			avatar.colorSetCount = colorSetCount;
			avatar.patternCount = patternCount;
			return avatar;
		}

		/**
		 * Writes the format described on this class with version 2, and returns null for an empty
		 * element list. The array length is 4 plus 2 per element, 3 per colored element and 1 per
		 * patterned element, so two elements, one colored and one patterned, take 4 + 4 + 3 + 1 =
		 * 12 bytes.
		 */
		static byte[] encode(InternalAvatar cusAvatar) {
			List<CustomizableElement> items = cusAvatar.elements;
			byte[] bytes = null;
			if (items.size() == 0) {
				return bytes;
			}
			int size = cusAvatar.elements.size() * 2;
			size += cusAvatar.colorSetCount * 3;
			size += cusAvatar.patternCount * 1;
			bytes = new byte[4 + size];
			int versionCounter = 0;
			int count = items.size();
			// version code
			count = (count | 0x40);
			// 0x40 sets bit 6, which decode reads as version 2 (0x40 >> 5); the count stays in
			// bits 0 to 4.
			bytes[versionCounter] = (byte) (count);

			// number of items are represented by 5 bits
			// the high bits of the size pad share bytes[1] with the category id
			bytes[versionCounter + 1] = (byte) ((cusAvatar.avatarCategory << 3) | (size >> 8));

			// Low eight bits of the record size; in the example above byte 2 is 8 and the bits
			// from size >> 8 in byte 1 are zero.
			bytes[2] = (byte) (size);

			bytes[3] = (byte) cusAvatar.avatarId;

			int next = 4;
			for (int i = 0; i < items.size(); i++) {
				CustomizableElement item = cusAvatar.elements.get(i);
				// Flag bits 32 for color and 64 for pattern are or-ed with the customizable id,
				// which convertToCustomizedAvatarInternalFormat limits to 31 so the flags stay
				// clear.
				if (item.hasPattern) {
					if (item.hasColor) {
						bytes[next] = (byte) (32 | item.customizableId | 64);
					}
					else {
						bytes[next] = (byte) (item.customizableId | 64);
					}
				}
				else {
					if (item.hasColor) {
						bytes[next] = (byte) (item.customizableId | 32);
					}
					else {
						bytes[next] = (byte) item.customizableId;
					}
				}
				next++;
				bytes[next] = (byte) item.customizableItemId;
				next++;
				if (item.hasColor) {
					// Casting a value from 0 to 255 into a byte keeps its bit pattern, which
					// decode restores with & 0xff.
					bytes[next] = (byte) Integer.parseInt(item.red);
					next++;
					bytes[next] = (byte) Integer.parseInt(item.green);
					next++;
					bytes[next] = (byte) Integer.parseInt(item.blue);
					next++;
				}
				if (item.hasPattern) {
					bytes[next] = (byte) item.patternId;
					next++;
				}
			}
			return bytes;
		}
	}

}
