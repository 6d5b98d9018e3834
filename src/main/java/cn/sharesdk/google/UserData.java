/*
 * Defines parcelable profile records (age range, image, name, email, place lived, organization,
 * URL and cover) that each flatten into an Android Parcel as a record of numbered, tagged fields.
 * Every record keeps a fieldIds set naming which numbered fields carry values. Its Creator's
 * writeFields opens a header with ParcelWriter, writes only the fields whose ids are in that set,
 * and then closes the header at the saved start. fromParcel reverses this: it gets the record's
 * end from ParcelReader, reads tagged fields until that end, and adds each id it meets to a new
 * set. It then builds the object through a package-private constructor, so ids that were present
 * on input are written again on output. Cover nests CoverInfo and CoverPhoto as parcelables inside
 * its own record.
 */
package cn.sharesdk.google;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

import cn.sharesdk.framework.utils.ShareLog;

/**
 * google+用户信息类
 */
public class UserData {

	/**
	 * 年龄范围
	 */
	public static final class AgeRange implements Parcelable {
		/**
		 * The Android framework finds this Creator through the field name CREATOR when it rebuilds
		 * an AgeRange from a Parcel.
		 */
		public static final AgeRangeCreator CREATOR = new AgeRangeCreator();
		/**
		 * Carried as field 1. The no-arg constructor sets it to 1, but fromParcel leaves it at 0
		 * when the record has no field 1.
		 */
		private final int version;
		/**
		 * Ids of the fields that hold values: 1 is version, 2 is max, 3 is min. writeFields writes
		 * a field only when its id is in this set, and fromParcel adds an id for each field it
		 * reads.
		 */
		private final Set<Integer> fieldIds;
		private int max;
		private int min;

		/**
		 * The id set starts empty, so writeFields on an object built this way writes a header that
		 * encloses no fields.
		 */
		public AgeRange() {
			version = 1;
			fieldIds = new HashSet<Integer>();
		}

		/**
		 * Used by fromParcel. The set passed in is stored as is, not copied, so the caller and
		 * this object share it.
		 */
		AgeRange(Set<Integer> fieldIds, int version, int max, int min) {
			this.fieldIds = fieldIds;
			this.version = version;
			this.max = max;
			this.min = min;
		}

		/**
		 * Returns the live set, not a copy. Adding or removing ids here changes which fields the
		 * next writeToParcel writes.
		 */
		Set<Integer> getFieldIds() {
			return fieldIds;
		}

		int getVersion() {
			return version;
		}

		/**
		 * Stays 0 when field 2 was absent from the record this object was read from.
		 */
		public int getMax() {
			return max;
		}

		public int getMin() {
			return min;
		}

		@Override
		public int describeContents() {
			// Zero means the flattened form holds no file descriptors or other special objects.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// Encoding is delegated to the Creator, where the write order and the read switch
			// share one field numbering.
			AgeRangeCreator.writeFields(this, out, flags);
		}

		/**
		 * 生成器
		 */
		public static class AgeRangeCreator implements Parcelable.Creator {

			/**
			 * Writes one record. beginObjectHeader returns the start position that
			 * finishObjectHeader needs to close the record, so the two calls must bracket every
			 * field write. Example: with ids {1,3}, version 1 and min 18, the record holds field 1
			 * = 1 and field 3 = 18, and max is left out.
			 */
			static void writeFields(AgeRange target, Parcel out, int flags) {
				int headerStart = ParcelWriter.beginObjectHeader(out);
				Set<Integer> set = target.getFieldIds();
				// Presence depends on the id set, not on the value, so a field holding 0 is still
				// written when its id is in the set.
				if (set.contains(1)) {
					ParcelWriter.writeInt(out, 1, target.getVersion());
				}
				if (set.contains(2)) {
					ParcelWriter.writeInt(out, 2, target.getMax());
				}
				if (set.contains(3)) {
					ParcelWriter.writeInt(out, 3, target.getMin());
				}
				// Must run after the last field write so the closed record covers every field.
				// fromParcel reads only up to the end this header marks.
				ParcelWriter.finishObjectHeader(out, headerStart);
			}

			/**
			 * Gives newArray an array with the AgeRange element type.
			 */
			public AgeRange[] createArray(int size) {
				return new AgeRange[size];
			}

			/**
			 * Rebuilds an AgeRange from the record at the parcel's current position. A missing
			 * field keeps 0 and its id stays out of the set, so writing the result again produces
			 * the same fields as the input.
			 */
			public AgeRange fromParcel(Parcel in) {
				Set<Integer> fieldIds = new HashSet<Integer>();

				int max = 0;
				int min = 0;
				int version = 0;
				try {
					// End position of this record. Fields are read until the parcel's position
					// reaches it.
					int position = ParcelReader.validateObjectHeader(in);
					while (in.dataPosition() < position) {
						// Each field starts with a header. getFieldId takes the field number from
						// it, and readInt uses the same header to read the value.
						int header = ParcelReader.readHeader(in);
						// Fields may come in any order. If an id repeats, the later value replaces
						// the earlier one, and the set still holds that id only once.
						switch (ParcelReader.getFieldId(header)) {
							case 1 :
								version = ParcelReader.readInt(in, header);
								fieldIds.add(1);
								break;

							case 2 :
								max = ParcelReader.readInt(in, header);
								fieldIds.add(2);
								break;

							case 3 :
								min = ParcelReader.readInt(in, header);
								fieldIds.add(3);
								break;

							// Unknown ids are skipped by using their header, so a record carrying
							// extra fields can still be read.
							default :
								ParcelReader.skipUnknownField(in, header);
						}
					}

					// The loop stops only once the position reaches or passes the end. A mismatch
					// here therefore means the last field read ran past the record. That case is
					// logged through ShareLog, and the object is still built.
					if (in.dataPosition() != position) {
						try {
							throw new Throwable("Overread allowed size end=" + position);
						} catch (Throwable t) {
							ShareLog.getInstance().log(t);
						}
					}
				} catch (Throwable e) {
					// Any failure during reading is printed rather than thrown. The values read
					// before the failure, plus their ids, go into the returned object.
					e.printStackTrace();
				}
				// Values for absent fields arrive here still at their defaults of 0.
				return new AgeRange(fieldIds, version, max, min);
			}

			@Override
			public Object createFromParcel(Parcel in) {
				// Framework entry point. It forwards to the typed fromParcel.
				return fromParcel(in);
			}

			@Override
			public Object[] newArray(int size) {
				// Forwards to createArray, so the returned array's runtime type is AgeRange[].
				return createArray(size);
			}
		}
	}

	/**
	 * 图片数据
	 */
	public static final class Image implements Parcelable {
		/**
		 * Creator the framework uses to rebuild Image values from a Parcel.
		 */
		public static final ImageCreator CREATOR = new ImageCreator();
		private final int version;
		/**
		 * Id 1 is version and id 2 is url. Only the ids in this set are written out.
		 */
		private final Set<Integer> fieldIds;
		private String url;

		/**
		 * With the id set empty, writing produces a record with no url field.
		 */
		public Image() {
			version = 1;
			fieldIds = new HashSet<Integer>();
		}

		Image(Set<Integer> fieldIds, int version, String url) {
			this.fieldIds = fieldIds;
			this.version = version;
			this.url = url;
		}

		/**
		 * Returns the shared set itself, so changes to it affect later writes.
		 */
		Set<Integer> getFieldIds() {
			return fieldIds;
		}

		int getVersion() {
			return version;
		}

		/**
		 * Null when the record had no field 2.
		 */
		public String getUrl() {
			return url;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// Delegates to the Creator, which holds both sides of the field numbering.
			ImageCreator.writeFields(this, out, flags);
		}

		public static class ImageCreator implements Parcelable.Creator {

			/**
			 * Same record layout as the other types, with a version int under id 1 and a url
			 * string under id 2. For example, ids {2} write only the url.
			 */
			static void writeFields(Image target, Parcel out, int flags) {
				int headerStart = ParcelWriter.beginObjectHeader(out);
				Set<Integer> set = target.getFieldIds();
				if (set.contains(1)) {
					ParcelWriter.writeInt(out, 1, target.getVersion());
				}
				if (set.contains(2)) {
					// Written only when id 2 is present, whatever the url's value.
					ParcelWriter.writeString(out, 2, target.getUrl(), true);
				}
				ParcelWriter.finishObjectHeader(out, headerStart);
			}

			public Image[] createArray(int size) {
				return new Image[size];
			}

			/**
			 * Reads an Image record. url stays null and version stays 0 when their fields are
			 * missing.
			 */
			public Image fromParcel(Parcel in) {
				Set<Integer> fieldIds = new HashSet<Integer>();

				String url = null;
				int version = 0;
				try {
					// End of this Image record in the parcel.
					int position = ParcelReader.validateObjectHeader(in);
					while (in.dataPosition() < position) {
						int header = ParcelReader.readHeader(in);
						switch (ParcelReader.getFieldId(header)) {
							case 1:
								version = ParcelReader.readInt(in, header);
								fieldIds.add(1);
								break;

							case 2:
								// The string is read using the same header that supplied the id.
								url = ParcelReader.readString(in, header);
								fieldIds.add(2);
								break;

							default:
								// Skipping unknown ids keeps the position aligned for the next
								// header.
								ParcelReader.skipUnknownField(in, header);
						}
					}

					// The loop exits only at or past the end, so a mismatch means the last read
					// overran the record. It is logged, not thrown.
					if (in.dataPosition() != position) {
						try {
							throw new Throwable("Overread allowed size end=" + position);
						} catch (Throwable t) {
							ShareLog.getInstance().log(t);
						}
					}
				} catch (Throwable e) {
					// A read failure still yields an Image holding whatever was read before it.
					e.printStackTrace();
				}
				return new Image(fieldIds, version, url);
			}

			@Override
			public Object createFromParcel(Parcel in) {
				// Framework entry point that forwards to fromParcel.
				return fromParcel(in);
			}

			@Override
			public Object[] newArray(int size) {
				// Produces a typed Image[] through createArray.
				return createArray(size);
			}
		}
	}

	/**
	 * 姓名数据
	 */
	public static final class Name implements Parcelable {
		/**
		 * Creator used to rebuild Name values.
		 */
		public static final NameCreator CREATOR = new NameCreator();
		private final int version;
		/**
		 * Ids: 1 version, 2 family name, 3 middle name, 4 given name, 5 honorific prefix, 6
		 * honorific suffix, 7 display name.
		 */
		private final Set<Integer> fieldIds;
		private String familyName;
		private String middleName;
		private String givenName;
		private String honorificPrefix;
		private String honorificSuffix;
		private String displayName;

		/**
		 * Empty id set, so a Name built here writes no name fields.
		 */
		public Name() {
			version = 1;
			fieldIds = new HashSet<Integer>();
		}

		/**
		 * All six name parts are Strings. The argument order must match the call in fromParcel,
		 * because swapping two of them would still compile but store the parts under the wrong
		 * names.
		 */
		Name(Set<Integer> fieldIds, int version, String familyName, String middleName, String givenName, String honorificPrefix, String honorificSuffix, String displayName) {
			this.fieldIds = fieldIds;
			this.version = version;
			this.familyName = familyName;
			this.middleName = middleName;
			this.givenName = givenName;
			this.honorificPrefix = honorificPrefix;
			this.honorificSuffix = honorificSuffix;
			this.displayName = displayName;
		}

		/**
		 * Live set shared with whoever built this Name.
		 */
		Set<Integer> getFieldIds() {
			return fieldIds;
		}

		int getVersion() {
			return version;
		}

		/**
		 * Null when field 2 was not in the record.
		 */
		public String getFamilyName() {
			return familyName;
		}

		public String getMiddleName() {
			return middleName;
		}

		@Override
		public int describeContents() {
			// No file descriptors are flattened.
			return 0;
		}

		public String getGivenName() {
			return givenName;
		}

		public String getHonorificPrefix() {
			return honorificPrefix;
		}

		public String getHonorificSuffix() {
			return honorificSuffix;
		}

		/**
		 * Null unless field 7 was read.
		 */
		public String getDisplayName() {
			return displayName;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// Encoding is handled by NameCreator.writeFields.
			NameCreator.writeFields(this, out, flags);
		}

		public static class NameCreator implements Parcelable.Creator {

			/**
			 * Writes the present fields in ascending id order, 1 through 7. Example: ids {1,4,7}
			 * write the version, the given name and the display name, and the other three parts
			 * are omitted.
			 */
			static void writeFields(Name target, Parcel out, int flags) {
				int headerStart = ParcelWriter.beginObjectHeader(out);
				Set<Integer> set = target.getFieldIds();
				if (set.contains(1)) {
					ParcelWriter.writeInt(out, 1, target.getVersion());
				}
				if (set.contains(2)) {
					ParcelWriter.writeString(out, 2, target.getFamilyName(), true);
				}
				if (set.contains(3)) {
					ParcelWriter.writeString(out, 3, target.getMiddleName(), true);
				}
				if (set.contains(4)) {
					ParcelWriter.writeString(out, 4, target.getGivenName(), true);
				}
				if (set.contains(5)) {
					ParcelWriter.writeString(out, 5, target.getHonorificPrefix(), true);
				}
				if (set.contains(6)) {
					ParcelWriter.writeString(out, 6, target.getHonorificSuffix(), true);
				}
				if (set.contains(7)) {
					ParcelWriter.writeString(out, 7, target.getDisplayName(), true);
				}

				// Closes the record, so every name field written above lies inside it.
				ParcelWriter.finishObjectHeader(out, headerStart);
			}

			/**
			 * Typed array for newArray.
			 */
			public Name[] createArray(int size) {
				return new Name[size];
			}

			/**
			 * Rebuilds a Name. Every name part defaults to null and the version to 0, and only the
			 * ids actually read enter the set.
			 */
			public Name fromParcel(Parcel in) {
				String familyName = null;
				String middleName = null;
				String givenName = null;
				String honorificPrefix = null;
				String honorificSuffix = null;
				String displayName = null;
				Set<Integer> fieldIds = new HashSet<Integer>();

				int version = 0;
				try {
					// Gives the end position that bounds the loop below.
					int position = ParcelReader.validateObjectHeader(in);
					while (in.dataPosition() < position) {
						int header = ParcelReader.readHeader(in);
						// Dispatches on the field number. Each case stores the value and records
						// its id together, so the value and its presence never disagree.
						switch (ParcelReader.getFieldId(header)) {
							case 1 :
								version = ParcelReader.readInt(in, header);
								fieldIds.add(1);
								break;

							case 2 :
								familyName = ParcelReader.readString(in, header);
								fieldIds.add(2);
								break;

							case 3 :
								middleName = ParcelReader.readString(in, header);
								fieldIds.add(3);
								break;

							case 4 :
								givenName = ParcelReader.readString(in, header);
								fieldIds.add(4);
								break;

							case 5 :
								honorificPrefix = ParcelReader.readString(in, header);
								fieldIds.add(5);
								break;

							case 6 :
								honorificSuffix = ParcelReader.readString(in, header);
								fieldIds.add(6);
								break;

							case 7 :
								displayName = ParcelReader.readString(in, header);
								fieldIds.add(7);
								break;

							default :
								// Unknown ids are skipped through their header.
								ParcelReader.skipUnknownField(in, header);
						}
					}

					// A position past the end means the last field read overran the record. It is
					// logged and otherwise ignored.
					if (in.dataPosition() != position) {
						try {
							throw new Throwable("Overread allowed size end=" + position);
						} catch (Throwable t) {
							ShareLog.getInstance().log(t);
						}
					}
				} catch (Throwable e) {
					// Errors are printed, and the partly read Name is still returned.
					e.printStackTrace();
				}
				// The arguments are passed in the constructor's order (family, middle, given,
				// prefix, suffix, display), which is also the id order 2 to 7.
				return new Name(fieldIds, version, familyName, middleName, givenName, honorificPrefix, honorificSuffix, displayName);
			}

			@Override
			public Object createFromParcel(Parcel in) {
				// Framework entry point that forwards to fromParcel.
				return fromParcel(in);
			}

			@Override
			public Object[] newArray(int size) {
				// Returns a Name[] through createArray.
				return createArray(size);
			}
		}
	}

	/**
	 * 邮箱数据
	 */
	public static final class Emails implements Parcelable {
		/**
		 * Creator used to rebuild Emails values.
		 */
		public static final EmailsCreator CREATOR = new EmailsCreator();
		private final int version;
		/**
		 * Ids: 1 version, 2 primary, 3 type, 4 value.
		 */
		private final Set<Integer> fieldIds;
		/**
		 * Without id 2, a false here cannot be told apart from an unset value except by checking
		 * the id set.
		 */
		private boolean primary;
		private int type;
		private String value;

		/**
		 * Starts with no ids, so nothing but the header is written.
		 */
		public Emails() {
			version = 1;
			fieldIds = new HashSet<Integer>();
		}

		/**
		 * The parameter order must match the call at the end of fromParcel.
		 */
		Emails(Set<Integer> fieldIds, int version, boolean primary, int type, String value) {
			this.fieldIds = fieldIds;
			this.version = version;
			this.primary = primary;
			this.type = type;
			this.value = value;
		}

		/**
		 * The set is shared, not copied.
		 */
		Set<Integer> getFieldIds() {
			return fieldIds;
		}

		int getVersion() {
			return version;
		}

		public boolean isPrimary() {
			return primary;
		}

		/**
		 * Int code carried as field 3. It is 0 when that field was absent.
		 */
		public int getType() {
			return type;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public String getValue() {
			return value;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// Delegates to EmailsCreator.writeFields.
			EmailsCreator.writeFields(this, out, flags);
		}

		public static class EmailsCreator implements Parcelable.Creator {

			/**
			 * Writes the version, primary flag, type and value under ids 1 to 4, each only if its
			 * id is present. Example: ids {3,4} write only the type and the address string.
			 */
			static void writeFields(Emails target, Parcel out, int flags) {
				int headerStart = ParcelWriter.beginObjectHeader(out);
				Set<Integer> set = target.getFieldIds();
				if (set.contains(1)) {
					ParcelWriter.writeInt(out, 1, target.getVersion());
				}
				if (set.contains(2)) {
					// The boolean is written as its own tagged field, read back by readBoolean.
					ParcelWriter.writeBoolean(out, 2, target.isPrimary());
				}
				if (set.contains(3)) {
					ParcelWriter.writeInt(out, 3, target.getType());
				}
				if (set.contains(4)) {
					ParcelWriter.writeString(out, 4, target.getValue(), true);
				}
				ParcelWriter.finishObjectHeader(out, headerStart);
			}

			/**
			 * Typed array for newArray.
			 */
			public Emails[] createArray(int size) {
				return new Emails[size];
			}

			/**
			 * Rebuilds Emails. Missing fields keep false, 0 or null, and their ids stay out of the
			 * set.
			 */
			public Emails fromParcel(Parcel in) {
				int type = 0;
				String value = null;
				Set<Integer> fieldIds = new HashSet<Integer>();

				boolean primary = false;
				int version = 0;
				try {
					// End position of the Emails record.
					int position = ParcelReader.validateObjectHeader(in);
					while (in.dataPosition() < position) {
						int header = ParcelReader.readHeader(in);
						switch (ParcelReader.getFieldId(header)) {
							case 1 :
								version = ParcelReader.readInt(in, header);
								fieldIds.add(1);
								break;

							case 2 :
								// A missing field 2 leaves primary false.
								primary = ParcelReader.readBoolean(in, header);
								fieldIds.add(2);
								break;

							case 3 :
								type = ParcelReader.readInt(in, header);
								fieldIds.add(3);
								break;

							case 4 :
								value = ParcelReader.readString(in, header);
								fieldIds.add(4);
								break;

							default :
								// Unknown ids are skipped.
								ParcelReader.skipUnknownField(in, header);
						}
					}

					// Detects a read that went past the record's end and logs it.
					if (in.dataPosition() != position) {
						try {
							throw new Throwable("Overread allowed size end=" + position);
						} catch (Throwable t) {
							ShareLog.getInstance().log(t);
						}
					}
				} catch (Throwable e) {
					// Failures are printed, and the partly filled Emails is still returned.
					e.printStackTrace();
				}
				return new Emails(fieldIds, version, primary, type, value);
			}

			@Override
			public Object createFromParcel(Parcel in) {
				// Framework entry point.
				return fromParcel(in);
			}

			@Override
			public Object[] newArray(int size) {
				// Typed Emails[] through createArray.
				return createArray(size);
			}
		}
	}

	/**
	 * 住址数据
	 */
	public static final class PlacesLived implements Parcelable {
		/**
		 * Creator used to rebuild PlacesLived values.
		 */
		public static final PlacesLivedCreator CREATOR = new PlacesLivedCreator();
		private final int version;
		/**
		 * Ids: 1 version, 2 primary, 3 value.
		 */
		private final Set<Integer> fieldIds;
		private boolean primary;
		private String value;

		/**
		 * Empty id set, so a header-only record is written.
		 */
		public PlacesLived() {
			version = 1;
			fieldIds = new HashSet<Integer>();
		}

		/**
		 * Stores the given set without copying it.
		 */
		PlacesLived(final Set<Integer> fieldIds, final int version, final boolean primary, final String value) {
			this.fieldIds = fieldIds;
			this.version = version;
			this.primary = primary;
			this.value = value;
		}

		/**
		 * Live set that decides which fields get written.
		 */
		Set<Integer> getFieldIds() {
			return fieldIds;
		}

		int getVersion() {
			return version;
		}

		public boolean isPrimary() {
			return primary;
		}

		/**
		 * Null when field 3 was missing.
		 */
		public String getValue() {
			return value;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// Delegates to PlacesLivedCreator.writeFields.
			PlacesLivedCreator.writeFields(this, out, flags);
		}

		public static class PlacesLivedCreator implements Parcelable.Creator {

			/**
			 * Writes version, primary and value under ids 1 to 3. Example: ids {3} write only the
			 * value string.
			 */
			static void writeFields(PlacesLived target, Parcel out, int flags) {
				int headerStart = ParcelWriter.beginObjectHeader(out);
				Set<Integer> set = target.getFieldIds();
				if (set.contains(1)) {
					ParcelWriter.writeInt(out, 1, target.getVersion());
				}
				if (set.contains(2)) {
					ParcelWriter.writeBoolean(out, 2, target.isPrimary());
				}
				if (set.contains(3)) {
					ParcelWriter.writeString(out, 3, target.getValue(), true);
				}
				// Closes the record opened at headerStart.
				ParcelWriter.finishObjectHeader(out, headerStart);
			}

			/**
			 * Typed array for newArray.
			 */
			public PlacesLived[] createArray(int size) {
				return new PlacesLived[size];
			}

			/**
			 * Rebuilds PlacesLived the same way as Emails, but without a type field.
			 */
			public PlacesLived fromParcel(Parcel in) {
				String value = null;
				Set<Integer> fieldIds = new HashSet<Integer>();

				boolean primary = false;
				int version = 0;
				try {
					// End of this record. Reading stops there.
					int position = ParcelReader.validateObjectHeader(in);
					while (in.dataPosition() < position) {
						int header = ParcelReader.readHeader(in);
						switch (ParcelReader.getFieldId(header)) {
							case 1 :
								version = ParcelReader.readInt(in, header);
								fieldIds.add(1);
								break;

							case 2 :
								// A missing field 2 leaves primary false.
								primary = ParcelReader.readBoolean(in, header);
								fieldIds.add(2);
								break;

							case 3 :
								value = ParcelReader.readString(in, header);
								fieldIds.add(3);
								break;

							default :
								// Unknown ids are skipped so later fields stay aligned.
								ParcelReader.skipUnknownField(in, header);
						}
					}

					// An overrun past the end is logged, not thrown.
					if (in.dataPosition() != position) {
						try {
							throw new Throwable("Overread allowed size end=" + position);
						} catch (Throwable t) {
							ShareLog.getInstance().log(t);
						}
					}
				} catch (Throwable e) {
					// Printed, and the partly read object is still returned.
					e.printStackTrace();
				}
				return new PlacesLived(fieldIds, version, primary, value);
			}

			@Override
			public Object createFromParcel(Parcel in) {
				// Framework entry point.
				return fromParcel(in);
			}

			@Override
			public Object[] newArray(int size) {
				// Typed array through createArray.
				return createArray(size);
			}
		}
	}

	/**
	 * 公司数据
	 */
	public static final class Organizations implements Parcelable {
		/**
		 * Creator used to rebuild Organizations values.
		 */
		public static final OrganizationsCreator CREATOR = new OrganizationsCreator();
		private final int version;
		/**
		 * Ids: 1 version, 2 name, 3 department, 4 title, 5 location, 6 description, 7 primary, 8
		 * startDate, 9 endDate, 10 type.
		 */
		private final Set<Integer> fieldIds;
		private String name;
		private String department;
		private String title;
		private String location;
		private String description;
		private boolean primary;
		/**
		 * Kept as the string read from the parcel. No date parsing happens anywhere here.
		 */
		private String startDate;
		private String endDate;
		private int type;

		/**
		 * No ids set, so only an empty record is written.
		 */
		public Organizations() {
			version = 1;
			fieldIds = new HashSet<Integer>();
		}

		/**
		 * Seven String parameters sit among a boolean and an int. The order must match the call in
		 * fromParcel, or the values end up in the wrong fields without any compile error.
		 */
		Organizations(final Set<Integer> fieldIds, final int version, final String name, final String department, final String title, final String location, final String description, final boolean primary, final String startDate, final String endDate, final int type) {
			this.fieldIds = fieldIds;
			this.version = version;
			this.name = name;
			this.department = department;
			this.title = title;
			this.location = location;
			this.description = description;
			this.primary = primary;
			this.startDate = startDate;
			this.endDate = endDate;
			this.type = type;
		}

		/**
		 * Shared set that controls which of the ten fields are written.
		 */
		Set<Integer> getFieldIds() {
			return fieldIds;
		}

		int getVersion() {
			return version;
		}

		public String getName() {
			return name;
		}

		public String getDepartment() {
			return department;
		}

		@Override
		public int describeContents() {
			// No file descriptors are flattened.
			return 0;
		}

		public String getTitle() {
			return title;
		}

		public String getLocation() {
			return location;
		}

		public String getDescription() {
			return description;
		}

		public boolean isPrimary() {
			return primary;
		}

		public String getStartDate() {
			return startDate;
		}

		public String getEndDate() {
			return endDate;
		}

		/**
		 * Int code under field 10. It is 0 when that field was absent.
		 */
		public int getType() {
			return type;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// Delegates to OrganizationsCreator.writeFields.
			OrganizationsCreator.writeFields(this, out, flags);
		}

		public static class OrganizationsCreator implements Parcelable.Creator {

			/**
			 * Writes up to ten fields in id order. Example: ids {2,4,7} write the name, the title
			 * and the primary flag, with each value's type matching what fromParcel expects for
			 * that id.
			 */
			static void writeFields(Organizations target, Parcel out, int flags) {
				int headerStart = ParcelWriter.beginObjectHeader(out);
				Set<Integer> set = target.getFieldIds();
				if (set.contains(1)) {
					ParcelWriter.writeInt(out, 1, target.getVersion());
				}
				if (set.contains(2)) {
					ParcelWriter.writeString(out, 2, target.getName(), true);
				}
				if (set.contains(3)) {
					ParcelWriter.writeString(out, 3, target.getDepartment(), true);
				}
				if (set.contains(4)) {
					ParcelWriter.writeString(out, 4, target.getTitle(), true);
				}
				if (set.contains(5)) {
					ParcelWriter.writeString(out, 5, target.getLocation(), true);
				}
				if (set.contains(6)) {
					ParcelWriter.writeString(out, 6, target.getDescription(), true);
				}
				if (set.contains(7)) {
					// Field 7 is the one boolean among these fields and must be read back with
					// readBoolean.
					ParcelWriter.writeBoolean(out, 7, target.isPrimary());
				}
				if (set.contains(8)) {
					ParcelWriter.writeString(out, 8, target.getStartDate(), true);
				}
				if (set.contains(9)) {
					ParcelWriter.writeString(out, 9, target.getEndDate(), true);
				}
				if (set.contains(10)) {
					ParcelWriter.writeInt(out, 10, target.getType());
				}
				// Closes the record after the last possible field, id 10.
				ParcelWriter.finishObjectHeader(out, headerStart);
			}

			/**
			 * Typed array for newArray.
			 */
			public Organizations[] createArray(int size) {
				return new Organizations[size];
			}

			/**
			 * Rebuilds Organizations. Strings default to null, primary to false, and type and
			 * version to 0.
			 */
			public Organizations fromParcel(Parcel in) {
				String name = null;
				String department = null;
				String title = null;
				String location = null;
				String description = null;
				String startDate = null;
				String endDate = null;
				Set<Integer> fieldIds = new HashSet<Integer>();

				boolean primary = false;
				int type = 0;
				int version = 0;
				try {
					// End position of this record.
					int position = ParcelReader.validateObjectHeader(in);
					while (in.dataPosition() < position) {
						int header = ParcelReader.readHeader(in);
						// Each case's read method matches the type writeFields used for that id.
						// Changing a type on one side only would desynchronize the two.
						switch (ParcelReader.getFieldId(header)) {
							case 1 :
								version = ParcelReader.readInt(in, header);
								fieldIds.add(1);
								break;

							case 2 :
								name = ParcelReader.readString(in, header);
								fieldIds.add(2);
								break;

							case 3 :
								department = ParcelReader.readString(in, header);
								fieldIds.add(3);
								break;

							case 4 :
								title = ParcelReader.readString(in, header);
								fieldIds.add(4);
								break;

							case 5 :
								location = ParcelReader.readString(in, header);
								fieldIds.add(5);
								break;

							case 6 :
								description = ParcelReader.readString(in, header);
								fieldIds.add(6);
								break;

							case 7 :
								// A boolean field, read with readBoolean.
								primary = ParcelReader.readBoolean(in, header);
								fieldIds.add(7);
								break;

							case 8 :
								startDate = ParcelReader.readString(in, header);
								fieldIds.add(8);
								break;

							case 9 :
								endDate = ParcelReader.readString(in, header);
								fieldIds.add(9);
								break;

							case 10 :
								// The int type field.
								type = ParcelReader.readInt(in, header);
								fieldIds.add(10);
								break;

							default :
								// Unknown ids are skipped through their header.
								ParcelReader.skipUnknownField(in, header);
						}
					}

					// A position past the end after the loop means an overrun. It is logged.
					if (in.dataPosition() != position) {
						try {
							throw new Throwable("Overread allowed size end=" + position);
						} catch (Throwable t) {
							ShareLog.getInstance().log(t);
						}
					}
				} catch (Throwable e) {
					// Printed, and whatever fields were read are still returned.
					e.printStackTrace();
				}
				// Argument order follows the constructor, which matches ids 2 to 10 in sequence.
				return new Organizations(fieldIds, version, name, department, title, location, description, primary, startDate, endDate, type);
			}

			@Override
			public Object createFromParcel(Parcel in) {
				// Framework entry point.
				return fromParcel(in);
			}

			@Override
			public Object[] newArray(int size) {
				// Typed array through createArray.
				return createArray(size);
			}
		}
	}

	/**
	 * URL 数据
	 */
	public static final class Urls implements Parcelable {
		/**
		 * Creator used to rebuild Urls values.
		 */
		public static final UrlsCreator CREATOR = new UrlsCreator();
		private final int version;
		/**
		 * Ids: 1 version, 2 primary, 3 rank, 4 value.
		 */
		private final Set<Integer> fieldIds;
		private boolean primary;
		private int rank;
		private String value;

		/**
		 * Empty id set, so nothing but the header is written.
		 */
		public Urls() {
			version = 1;
			fieldIds = new HashSet<Integer>();
		}

		/**
		 * The set is stored as given.
		 */
		Urls(final Set<Integer> fieldIds, final int version, final boolean primary, final int rank, final String value) {
			this.fieldIds = fieldIds;
			this.version = version;
			this.primary = primary;
			this.rank = rank;
			this.value = value;
		}

		/**
		 * Live set shared with the constructor's caller.
		 */
		Set<Integer> getFieldIds() {
			return fieldIds;
		}

		int getVersion() {
			return version;
		}

		public boolean isPrimary() {
			return primary;
		}

		/**
		 * Stays 0 when field 3 was absent.
		 */
		public int getRank() {
			return rank;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public String getValue() {
			return value;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// Delegates to UrlsCreator.writeFields.
			UrlsCreator.writeFields(this, out, flags);
		}

		public static class UrlsCreator implements Parcelable.Creator {

			/**
			 * Writes version, primary, rank and value under ids 1 to 4. Example: ids {2,3} with
			 * primary true and rank 5 write only those two fields.
			 */
			static void writeFields(Urls target, Parcel out, int flags) {
				int headerStart = ParcelWriter.beginObjectHeader(out);
				Set<Integer> set = target.getFieldIds();
				if (set.contains(1)) {
					ParcelWriter.writeInt(out, 1, target.getVersion());
				}
				if (set.contains(2)) {
					ParcelWriter.writeBoolean(out, 2, target.isPrimary());
				}
				if (set.contains(3)) {
					ParcelWriter.writeInt(out, 3, target.getRank());
				}
				if (set.contains(4)) {
					ParcelWriter.writeString(out, 4, target.getValue(), true);
				}
				ParcelWriter.finishObjectHeader(out, headerStart);
			}

			/**
			 * Typed array for newArray.
			 */
			public Urls[] createArray(int size) {
				return new Urls[size];
			}

			/**
			 * Rebuilds Urls. Missing fields keep false, 0 or null.
			 */
			public Urls fromParcel(Parcel in) {
				String value = null;
				Set<Integer> fieldIds = new HashSet<Integer>();

				boolean primary = false;
				int rank = 0;
				int version = 0;
				try {
					// End position bounding the read loop.
					int position = ParcelReader.validateObjectHeader(in);
					while (in.dataPosition() < position) {
						int header = ParcelReader.readHeader(in);
						switch (ParcelReader.getFieldId(header)) {
							case 1 :
								version = ParcelReader.readInt(in, header);
								fieldIds.add(1);
								break;

							case 2 :
								// A missing field 2 leaves primary false.
								primary = ParcelReader.readBoolean(in, header);
								fieldIds.add(2);
								break;

							case 3 :
								rank = ParcelReader.readInt(in, header);
								fieldIds.add(3);
								break;

							case 4 :
								value = ParcelReader.readString(in, header);
								fieldIds.add(4);
								break;

							default :
								// Unknown ids are skipped.
								ParcelReader.skipUnknownField(in, header);
						}
					}

					// An overrun past the record end is logged.
					if (in.dataPosition() != position) {
						try {
							throw new Throwable("Overread allowed size end=" + position);
						} catch (Throwable t) {
							ShareLog.getInstance().log(t);
						}
					}
				} catch (Throwable e) {
					// Printed, and the partly read Urls is returned.
					e.printStackTrace();
				}
				return new Urls(fieldIds, version, primary, rank, value);
			}

			@Override
			public Object createFromParcel(Parcel in) {
				// Framework entry point.
				return fromParcel(in);
			}

			@Override
			public Object[] newArray(int size) {
				// Typed array through createArray.
				return createArray(size);
			}
		}
	}

	/**
	 * 封面数据
	 */
	public static final class Cover implements Parcelable {
		/**
		 * Creator used to rebuild Cover values, including its two nested parts.
		 */
		public static final CoverCreator CREATOR = new CoverCreator();
		private final int version;
		/**
		 * Ids: 1 version, 2 coverInfo, 3 coverPhoto, 4 layout.
		 */
		private final Set<Integer> fieldIds;
		/**
		 * Null when field 2 was missing from the record.
		 */
		private CoverInfo coverInfo;
		private CoverPhoto coverPhoto;
		private int layout;

		/**
		 * Starts with no ids, so a Cover built here writes neither nested part.
		 */
		public Cover() {
			version = 1;
			fieldIds = new HashSet<Integer>();
		}

		Cover(final Set<Integer> fieldIds, final int version, final CoverInfo coverInfo, final CoverPhoto coverPhoto, final int layout) {
			this.fieldIds = fieldIds;
			this.version = version;
			this.coverInfo = coverInfo;
			this.coverPhoto = coverPhoto;
			this.layout = layout;
		}

		Set<Integer> getFieldIds() {
			return fieldIds;
		}

		int getVersion() {
			return version;
		}

		/**
		 * Package-private, unlike the other getters, so code outside the package reaches only
		 * getLayout.
		 */
		CoverInfo getCoverInfo() {
			return coverInfo;
		}

		CoverPhoto getCoverPhoto() {
			return coverPhoto;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public int getLayout() {
			return layout;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// Delegates to CoverCreator.writeFields.
			CoverCreator.writeFields(this, out, flags);
		}

		public static class CoverCreator implements Parcelable.Creator {

			/**
			 * Writes the version and layout as ints and the two nested parts as parcelables. The
			 * outer flags are passed down to them. Example: ids {1,3} write the version and the
			 * CoverPhoto record only.
			 */
			static void writeFields(Cover target, Parcel out, int flags) {
				int headerStart = ParcelWriter.beginObjectHeader(out);
				Set<Integer> set = target.getFieldIds();
				if (set.contains(1)) {
					ParcelWriter.writeInt(out, 1, target.getVersion());
				}
				if (set.contains(2)) {
					// The nested CoverInfo is written between this record's header start and its
					// close, so it lies inside the outer record.
					ParcelWriter.writeParcelable(out, 2, target.getCoverInfo(), flags, true);
				}
				if (set.contains(3)) {
					ParcelWriter.writeParcelable(out, 3, target.getCoverPhoto(), flags, true);
				}
				if (set.contains(4)) {
					ParcelWriter.writeInt(out, 4, target.getLayout());
				}
				// Closes the outer record only after both nested parts have been written.
				ParcelWriter.finishObjectHeader(out, headerStart);
			}

			/**
			 * Typed array for newArray.
			 */
			public Cover[] createArray(int size) {
				return new Cover[size];
			}

			/**
			 * Rebuilds a Cover. The nested parts stay null and layout stays 0 when their fields
			 * are missing.
			 */
			public Cover fromParcel(Parcel in) {
				CoverInfo coverInfo = null;
				CoverPhoto coverPhoto = null;
				Set<Integer> fieldIds = new HashSet<Integer>();

				int layout = 0;
				int version = 0;
				try {
					// End of the outer record. Nested records fall inside it.
					int position = ParcelReader.validateObjectHeader(in);
					while (in.dataPosition() < position) {
						int header = ParcelReader.readHeader(in);
						switch (ParcelReader.getFieldId(header)) {
							case 1 :
								version = ParcelReader.readInt(in, header);
								fieldIds.add(1);
								break;

							case 2 :
								// The nested value is built through CoverInfo.CREATOR, and the
								// outer loop then continues from wherever that read left the
								// position.
								coverInfo = ParcelReader.readParcelable(in, header, CoverInfo.CREATOR);
								fieldIds.add(2);
								break;

							case 3 :
								// The same applies to the photo, built through CoverPhoto.CREATOR.
								coverPhoto = ParcelReader.readParcelable(in, header, CoverPhoto.CREATOR);
								fieldIds.add(3);
								break;

							case 4 :
								layout = ParcelReader.readInt(in, header);
								fieldIds.add(4);
								break;

							default :
								// Unknown ids are skipped.
								ParcelReader.skipUnknownField(in, header);
						}
					}

					// A mismatch means the last field, possibly a nested one, ran past the outer
					// end. It is logged.
					if (in.dataPosition() != position) {
						try {
							throw new Throwable("Overread allowed size end=" + position);
						} catch (Throwable t) {
							ShareLog.getInstance().log(t);
						}
					}
				} catch (Throwable e) {
					// Printed, and the partly built Cover is still returned.
					e.printStackTrace();
				}
				return new Cover(fieldIds, version, coverInfo, coverPhoto, layout);
			}

			@Override
			public Object createFromParcel(Parcel in) {
				// Framework entry point.
				return fromParcel(in);
			}

			@Override
			public Object[] newArray(int size) {
				// Typed array through createArray.
				return createArray(size);
			}
		}

		/**
		 * Image offsets for the cover, stored in the same tagged-record form: id 1 is version, 2
		 * is the left offset, 3 is the top offset.
		 */
		public static final class CoverInfo implements Parcelable {
			public static final CoverInfoCreator CREATOR = new CoverInfoCreator();
			private final int version;
			private final Set<Integer> fieldIds;
			private int leftImageOffset;
			private int topImageOffset;

			/**
			 * Empty id set, so no offset fields are written.
			 */
			public CoverInfo() {
				version = 1;
				fieldIds = new HashSet<Integer>();
			}

			/**
			 * Used by fromParcel. The set is not copied.
			 */
			CoverInfo(Set<Integer> fieldIds, int version, int leftImageOffset, int topImageOffset) {
				this.fieldIds = fieldIds;
				this.version = version;
				this.leftImageOffset = leftImageOffset;
				this.topImageOffset = topImageOffset;
			}

			/**
			 * Live set that controls which offsets get written.
			 */
			Set<Integer> getFieldIds() {
				return fieldIds;
			}

			int getVersion() {
				return version;
			}

			/**
			 * Stays 0 when field 2 was absent.
			 */
			public int getLeftImageOffset() {
				return leftImageOffset;
			}

			public int getTopImageOffset() {
				return topImageOffset;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel out, int flags) {
				// Delegates to CoverInfoCreator.writeFields.
				CoverInfoCreator.writeFields(this, out, flags);
			}

			/**
			 * 生成器
			 */
			public static class CoverInfoCreator implements Parcelable.Creator {

				/**
				 * Writes version and both offsets under ids 1 to 3. Example: ids {2} with left
				 * offset 40 write just that one int.
				 */
				static void writeFields(CoverInfo target, Parcel out, int flags) {
					int headerStart = ParcelWriter.beginObjectHeader(out);
					Set<Integer> set = target.getFieldIds();
					if (set.contains(1)) {
						ParcelWriter.writeInt(out, 1, target.getVersion());
					}
					if (set.contains(2)) {
						ParcelWriter.writeInt(out, 2, target.getLeftImageOffset());
					}
					if (set.contains(3)) {
						ParcelWriter.writeInt(out, 3, target.getTopImageOffset());
					}
					ParcelWriter.finishObjectHeader(out, headerStart);
				}

				/**
				 * Typed array for newArray.
				 */
				public CoverInfo[] createArray(int size) {
					return new CoverInfo[size];
				}

				/**
				 * Reads one CoverInfo record. Missing offsets stay 0.
				 */
				public CoverInfo fromParcel(Parcel in) {
					Set<Integer> fieldIds = new HashSet<Integer>();

					int leftImageOffset = 0;
					int topImageOffset = 0;
					int version = 0;
					try {
						// End of this nested record, which lies inside the enclosing Cover record.
						int position = ParcelReader.validateObjectHeader(in);
						while (in.dataPosition() < position) {
							int header = ParcelReader.readHeader(in);
							switch (ParcelReader.getFieldId(header)) {
								case 1:
									version = ParcelReader.readInt(in, header);
									fieldIds.add(1);
									break;

								case 2:
									leftImageOffset = ParcelReader.readInt(in, header);
									fieldIds.add(2);
									break;

								case 3:
									topImageOffset = ParcelReader.readInt(in, header);
									fieldIds.add(3);
									break;

								default:
									// Unknown ids are skipped.
									ParcelReader.skipUnknownField(in, header);
							}
						}

						// An overrun of this nested record is logged, and the object is still
						// returned.
						if (in.dataPosition() != position) {
							try {
								throw new Throwable("Overread allowed size end=" + position);
							} catch (Throwable t) {
								ShareLog.getInstance().log(t);
							}
						}
					} catch (Throwable e) {
						// Printed, and the partly read CoverInfo is returned.
						e.printStackTrace();
					}
					return new CoverInfo(fieldIds, version, leftImageOffset, topImageOffset);
				}

				@Override
				public Object createFromParcel(Parcel in) {
					// Entry point used when Cover reads field 2 through CoverInfo.CREATOR.
					return fromParcel(in);
				}

				@Override
				public Object[] newArray(int size) {
					// Typed array through createArray.
					return createArray(size);
				}
			}
		}

		/**
		 * Cover photo data, stored in the same tagged-record form: id 1 is version, 2 is height, 3
		 * is url, 4 is width.
		 */
		public static final class CoverPhoto implements Parcelable {
			public static final CoverPhotoCreator CREATOR = new CoverPhotoCreator();
			private final int version;
			private final Set<Integer> fieldIds;
			private int height;
			private String url;
			private int width;

			/**
			 * Starts with no ids, so only an empty record is written.
			 */
			public CoverPhoto() {
				version = 1;
				fieldIds = new HashSet<Integer>();
			}

			/**
			 * Parameter order is height, url, width, following the id order rather than grouping
			 * the two ints.
			 */
			CoverPhoto(Set<Integer> fieldIds, int version, int height, String url, int width) {
				this.fieldIds = fieldIds;
				this.version = version;
				this.height = height;
				this.url = url;
				this.width = width;
			}

			/**
			 * Live set, shared and not copied.
			 */
			Set<Integer> getFieldIds() {
				return fieldIds;
			}

			int getVersion() {
				return version;
			}

			public int getHeight() {
				return height;
			}

			/**
			 * Null when field 3 was absent.
			 */
			public String getUrl() {
				return url;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			public int getWidth() {
				return width;
			}

			@Override
			public void writeToParcel(Parcel out, int flags) {
				// Delegates to CoverPhotoCreator.writeFields.
				CoverPhotoCreator.writeFields(this, out, flags);
			}

			/**
			 * 生成器
			 */
			public static class CoverPhotoCreator implements Parcelable.Creator {

				/**
				 * Writes version, height, url and width under ids 1 to 4. Example: ids {2,4} with
				 * height 300 and width 900 write only the two sizes.
				 */
				static void writeFields(CoverPhoto target, Parcel out, int flags) {
					int headerStart = ParcelWriter.beginObjectHeader(out);
					Set<Integer> set = target.getFieldIds();
					if (set.contains(1)) {
						ParcelWriter.writeInt(out, 1, target.getVersion());
					}
					if (set.contains(2)) {
						ParcelWriter.writeInt(out, 2, target.getHeight());
					}
					if (set.contains(3)) {
						ParcelWriter.writeString(out, 3, target.getUrl(), true);
					}
					if (set.contains(4)) {
						ParcelWriter.writeInt(out, 4, target.getWidth());
					}
					ParcelWriter.finishObjectHeader(out, headerStart);
				}

				/**
				 * Typed array for newArray.
				 */
				public CoverPhoto[] createArray(int size) {
					return new CoverPhoto[size];
				}

				/**
				 * Reads one CoverPhoto record. Sizes default to 0 and url to null.
				 */
				public CoverPhoto fromParcel(Parcel in) {
					String url = null;
					Set<Integer> fieldIds = new HashSet<Integer>();

					int height = 0;
					int width = 0;
					int version = 0;
					try {
						// End of this nested record.
						int position = ParcelReader.validateObjectHeader(in);
						while (in.dataPosition() < position) {
							int header = ParcelReader.readHeader(in);
							switch (ParcelReader.getFieldId(header)) {
								case 1:
									version = ParcelReader.readInt(in, header);
									fieldIds.add(1);
									break;

								case 2:
									height = ParcelReader.readInt(in, header);
									fieldIds.add(2);
									break;

								case 3:
									url = ParcelReader.readString(in, header);
									fieldIds.add(3);
									break;

								case 4:
									width = ParcelReader.readInt(in, header);
									fieldIds.add(4);
									break;

								default:
									// Unknown ids are skipped.
									ParcelReader.skipUnknownField(in, header);
							}
						}

						// An overrun past the nested end is logged, not thrown.
						if (in.dataPosition() != position) {
							try {
								throw new Throwable("Overread allowed size end=" + position);
							} catch (Throwable t) {
								ShareLog.getInstance().log(t);
							}
						}
					} catch (Throwable e) {
						// Printed, and the partly read photo is still returned.
						e.printStackTrace();
					}
					// Arguments follow the constructor's height, url, width order.
					return new CoverPhoto(fieldIds, version, height, url, width);
				}

				@Override
				public Object createFromParcel(Parcel in) {
					// Entry point used when Cover reads field 3 through CoverPhoto.CREATOR.
					return fromParcel(in);
				}

				@Override
				public Object[] newArray(int size) {
					// Typed array through createArray.
					return createArray(size);
				}
			}
		}
	}
}
