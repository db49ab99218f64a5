/*
 * Holds the game's static lookup data: menu and help strings fetched by index through getText, a
 * quarter-wave sine table from which sin and cos build whole-circle values scaled by 10000, three
 * per-level tables, and a one-record save helper over the MIDP record store. Every table is filled
 * in the static initializer, so the accessors need no setup call.
 */
import javax.microedition.rms.RecordStore;

public final class GameData {
	public static byte mode;
	/**
	 * Indexed by getText; several slots are empty strings, and an index past the end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] texts;
	// sine values for 0..90 degrees, scaled by 10000
	private static final short[] sineTable;
	public static final byte[] indices = new byte[] { 0, 1, 2, 3, 4, 5 };
	public static final short[][] levelConfig;

	static {
		GameData.mode = 1;
		texts = new String[] { "新游戏", "继续游戏", "排行榜", "游戏设置", "帮助说明", "退出", "帮助说明", "游戏说明：\n兰西娜是全岛上最美丽的公主，她与一位远道而来的英俊王子相爱，这令全岛上下高兴的大事却被海底美艳的杜斯所嫉妒了，她用海底黑血珍珠将王子抢走，将公主变成人鱼，让两颗相爱的心不能在一起，化为的人鱼公主在海神的帮助下，决定打败邪恶的杜斯，营救王子，也恢复自己的原身。\n\n游戏规则：\n游戏分三关，每关都有关底，随着关卡变化，难度会逐渐增加，三个关底都打通了，则游戏通关，取得胜利。\n\n操作说明：\n手机键2上8下4左6右\n9放保险\n左软键：返回主菜单\n右软键：暂停/继续\n\n", "", "", "", "按任意键继续", "", "", "", "通关", "返回", "声音", "请稍候...", "确定", "胜利", "请输入姓名", "", "", "", "开", "关", "", "" };
		// Index 90 holds 10000, so both ends of the quarter wave can be read directly by sin and
		// cos.
		sineTable = new short[] { 0, 175, 349, 524, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756, 2924, 3090, 3255, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446, 5592, 5736, 5878, 6018, 6156, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771, 7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336, 9397, 9455, 9511, 9563, 9612, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9902, 9925, 9945, 9962, 9976, 9986, 9994, 9998, 10000 };
		levelConfig = new short[][] { { 0, 0, 1, 0, 0, 0, 0 }, { 0, 0, 1, 0, 0, 0, 0 }, { 0, 0, 1, 0, 0, 0, 0 } };
	}

	public static final String getText(final int n) {
		return GameData.texts[n];
	}

	/**
	 * Folds the angle into the 0..90 table by symmetry: 90..179 reads 180-n, 180..269 negates
	 * n-180, and 270..360 negates 360-n, so sin(210) reads sineTable[30] and returns -5000.
	 */
	public static final short sin(int n) {
		// Only angles above 360 are reduced; 360 itself falls to the last branch and returns
		// -sineTable[0], which is 0.
		if (n > 360) {
			n %= 360;
		}
		if (n < 180) {
			if (n < 90) {
				return GameData.sineTable[n];
			}
			return GameData.sineTable[180 - n];
		} else {
			if (n < 270) {
				return (short) (-GameData.sineTable[n - 180]);
			}
			return (short) (-GameData.sineTable[360 - n]);
		}
	}

	/**
	 * Uses the same quadrant folding shifted by 90 degrees, so cos(120) returns -sineTable[30],
	 * which is -5000, and cos(360) reaches sineTable[90], which is 10000.
	 */
	public static final short cos(int n) {
		if (n > 360) {
			n %= 360;
		}
		if (n < 180) {
			if (n < 90) {
				return GameData.sineTable[90 - n];
			}
			return (short) (-GameData.sineTable[n - 90]);
		} else {
			if (n < 270) {
				return (short) (-GameData.sineTable[270 - n]);
			}
			return GameData.sineTable[n - 270];
		}
	}

	// reads record 1 when read is true, otherwise replaces the store with the given data
	public static final byte[] accessRecord(final boolean read, final byte[] data, final String storeName) {
		byte[] record = null;
		// A write with no data does nothing and returns null.
		if (data == null && !read) {
			return null;
		}
		// Deleting first leaves the reopened store empty, so a write normally goes through
		// addRecord and the data becomes record 1.
		if (!read) {
			try {
				RecordStore.deleteRecordStore(storeName);
			} catch (Exception ex) {
			}
		}
		RecordStore recordStore =  null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			// Reading an empty store leaves record null, which is what the caller receives.
			if (recordStore.getNumRecords() == 0) {
				if (!read) {
					recordStore.addRecord(data, 0, data.length);
				}
			} else if (read) {
				record = recordStore.getRecord(1);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}
			recordStore.closeRecordStore();
		} catch (Exception ex2) {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Exception ex3) {
				}
			}
		}
		return record;
	}

	/**
	 * Only levels 1 to 3 exist, and any other level returns null. The three tables differ only in the
	 * last row of their final entry.
	 */
	public static byte[][][] getLevelData(final int level) {
		byte[][][] array = null;
		switch (level) {
		case 1: {
			array = new byte[][][] { { { 20 }, { -1, 13, 0 } }, { { 10 }, { 10, 1, 7 } }, { { 10 }, { -1, 13, 0 } },
					{ { 10 }, { 10, 1, 7 } }, { { 10 }, { 10, 1, 6 } }, { { 30 }, { 23, 1, 10 } } };
			break;
		}
		case 2: {
			array = new byte[][][] { { { 20 }, { -1, 13, 0 } }, { { 10 }, { 10, 1, 7 } }, { { 10 }, { -1, 13, 0 } },
					{ { 10 }, { 10, 1, 7 } }, { { 10 }, { 10, 1, 6 } }, { { 30 }, { 22, 1, 9 } } };
			break;
		}
		case 3: {
			array = new byte[][][] { { { 20 }, { -1, 13, 0 } }, { { 10 }, { 10, 1, 7 } }, { { 10 }, { -1, 13, 0 } },
					{ { 10 }, { 10, 1, 7 } }, { { 10 }, { 10, 1, 6 } }, { { 30 }, { 21, 1, 8 } } };
			break;
		}
		}
		return array;
	}
}
