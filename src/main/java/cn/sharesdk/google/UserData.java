/*
 * Defines ten Parcelable record types nested under UserData: AgeRange, Cover with its nested
 * CoverInfo and CoverPhoto, Emails, Image, Name, Organizations, PlacesLived and Urls. Each record
 * stores its values next to a set of integer field ids. The reader adds an id for each field it
 * decodes, and the writer emits only the fields whose ids are in the set, in ascending id order,
 * between ParcelWriter.beginObjectHeader and finishObjectHeader. Reading gets an end position from
 * ParcelReader, then dispatches each field by id until that position is reached, skipping unknown
 * ids. Read errors are caught, and the reader still returns a record built from the fields decoded
 * so far.
 */
package cn.sharesdk.google;

import android.os.Parcel;
import android.os.Parcelable;

import cn.sharesdk.framework.utils.SdkLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Serves only as a container for the nested record types; an instance holds no state, and each
 * nested class is static, so none of them needs a UserData instance.
 */
public class UserData
{

	public UserData()
	{
	}

	/**
	 * Field ids: 1 is version, 2 is max and 3 is min, all ints. The reader and writer below must
	 * agree on these numbers, so changing one side alone breaks round trips.
	 */
	public static final class AgeRange
		implements Parcelable
	{

		/**
		 * Android finds a Parcelable's creator through a public static field with exactly this
		 * name, so renaming or removing it stops AgeRange from being read back out of a Parcel.
		 */
		public static final AgeRangeCreator CREATOR = new AgeRangeCreator();
		/**
		 * Holds the ids of the fields that are present. writeAgeRange tests it before writing each
		 * value, and readAgeRange fills it as fields arrive. The reference is final, but its
		 * contents can still change.
		 */
		private final Set<Integer> fieldsSet;
		private final int version;
		private int max;
		private int min;

		/**
		 * Returning 0 declares that the flattened form holds no special objects such as file
		 * descriptors.
		 */
		public int describeContents()
		{
			return 0;
		}

		/**
		 * Returns the record's own set rather than a copy, so ids a caller adds or removes here
		 * change which fields the next writeToParcel emits.
		 */
		public Set<Integer> getFieldSet()
		{
			return fieldsSet;
		}

		public int getMax()
		{
			return max;
		}

		public int getMin()
		{
			return min;
		}

		public int getVersion()
		{
			return version;
		}

		/**
		 * Delegates to the creator's static writer so the field layout is defined in one place
		 * next to the matching reader.
		 */
		public void writeToParcel(Parcel parcel, int i)
		{
			AgeRangeCreator.writeAgeRange(this, parcel, i);
		}


		/**
		 * Sets version to 1 and starts with an empty id set. Because nothing here adds ids,
		 * writing such an instance produces an object header with no fields unless ids are first
		 * added through getFieldSet().
		 */
		public AgeRange()
		{
			version = 1;
			fieldsSet = new HashSet<>();
		}

		/**
		 * Keeps the given set by reference. readAgeRange passes the HashSet it built while
		 * decoding, so the ids reflect exactly which fields arrived.
		 */
		public AgeRange(Set<Integer> fieldsSet, int version, int max, int min)
		{
			this.fieldsSet = fieldsSet;
			this.version = version;
			this.max = max;
			this.min = min;
		}

		/**
		 * Implements the raw, untyped Parcelable.Creator, which is why createFromParcel and
		 * newArray return Object and forward to typed helpers.
		 */
		public static class AgeRangeCreator
			implements android.os.Parcelable.Creator
		{
            /**
             * Decodes one AgeRange object. It takes the object's end position from the header,
             * then reads tagged fields until that position, storing each known value and recording
             * its id. On any error it still returns a record from the values gathered so far.
             */
            public AgeRange readAgeRange(Parcel parcel)
            {
                // Fields absent from the parcel keep these defaults. If id 1 never arrives,
                // version stays 0 here, while the no-arg constructor uses 1.
                HashSet<Integer> fieldsSet = new HashSet<>();
                int version = 0;
                int max = 0;
                int min = 0;
                int end;
                try {
                    // The returned position marks where this object's fields stop and bounds the
                    // loop below. If the header cannot be validated, an AgeRange with an empty id
                    // set and all-zero values is returned.
                    end = ParcelReader.validateObjectHeader(parcel);
                } catch(Throwable throwable) {
                    throwable.printStackTrace();
                    return new AgeRange(fieldsSet, version, max, min);
                }
                try {
                    // Each pass consumes one field, its header and then its value or a skip, so
                    // the position moves forward until it reaches or passes end.
                    while(parcel.dataPosition() < end)
                    {
                        int header = ParcelReader.readHeader(parcel);
                        // Case order does not matter: the writer emits ids in ascending order, but
                        // the reader accepts them in any order, and a repeated id overwrites the
                        // earlier value.
                        switch(ParcelReader.getFieldId(header))
                        {
                        case 2:
                            max = ParcelReader.readInt(parcel, header);
                            fieldsSet.add(Integer.valueOf(2));
                            break;

                        case 3:
                            min = ParcelReader.readInt(parcel, header);
                            fieldsSet.add(Integer.valueOf(3));
                            break;

                        case 1:
                            version = ParcelReader.readInt(parcel, header);
                            fieldsSet.add(Integer.valueOf(1));
                            break;

                        default:
                            // Unknown ids go to skipField instead of causing an error, so a parcel
                            // that carries extra fields still yields the known ones that follow.
                            ParcelReader.skipField(parcel, header);
                            break;
                        }
                    }
                    // Report a read that went past the object's end
                    try {
                        // The loop stops only once the position is at or beyond end, so an
                        // inequality here means the position went past end. The problem is logged
                        // through SdkLog, and the record is still returned.
                        if(parcel.dataPosition() != end)
                            throw new Throwable((new StringBuilder("Overread allowed size end=")).append(end).toString());
                    } catch(Throwable e) {
                        SdkLog.getInstance().d(e);
                    }
                } catch(Throwable throwable) {
                    // An error part-way through is printed, and the fields already decoded are
                    // kept. For example, if reading min fails after max was read, the result holds
                    // that max, min 0 and ids {1, 2}, assuming version came first.
                    throwable.printStackTrace();
                }
                return new AgeRange(fieldsSet, version, max, min);
            }

            @Override
            public Object createFromParcel(Parcel parcel) {
                // Called by the Parcel framework through CREATOR; readAgeRange does the decoding.
                return readAgeRange(parcel);
            }

            /**
             * Returns an array of the requested length filled with nulls. A negative size makes
             * the array creation throw.
             */
            public AgeRange[] newAgeRangeArray(int size)
            {
                return new AgeRange[size];
            }

            @Override
            public Object[] newArray(int size) {
                // Lets the framework allocate AgeRange arrays through the untyped interface.
                return newAgeRangeArray(size);
            }

            /**
             * Writes only the fields whose ids are in the set. For example, with ids {1, 3},
             * version 1 and min 18, it emits version and min and skips max, and reading that back
             * gives max 0 with ids {1, 3}.
             */
            public static void writeAgeRange(AgeRange age, Parcel parcel, int flags)
            {
                // The value returned here must be passed to finishObjectHeader at the end so the
                // object's extent is closed off; every field write has to happen between these two
                // calls.
                int start = ParcelWriter.beginObjectHeader(parcel);
                Set<Integer> set = age.getFieldSet();
                // A field is written when its id is present, whatever its value, so a max of 0
                // with id 2 in the set is still emitted.
                if(set.contains(Integer.valueOf(1)))
                    ParcelWriter.writeInt(parcel, 1, age.getVersion());
                if(set.contains(Integer.valueOf(2)))
                    ParcelWriter.writeInt(parcel, 2, age.getMax());
                if(set.contains(Integer.valueOf(3)))
                    ParcelWriter.writeInt(parcel, 3, age.getMin());
                ParcelWriter.finishObjectHeader(parcel, start);
            }
		}
	}

	/**
	 * Field ids: 1 is version, 2 is the nested CoverInfo, 3 is the nested CoverPhoto and 4 is
	 * layout. The two nested records are written as whole objects inside this one.
	 */
	public static final class Cover
		implements Parcelable
	{

		/**
		 * Public static creator that the Parcel framework looks up by name to rebuild Cover
		 * instances.
		 */
		public static final CoverCreator CREATOR = new CoverCreator();
		/**
		 * Records which of the four fields are present; nested records count as present by id, not
		 * by being non-null.
		 */
		private final Set<Integer> fieldsSet;
		/**
		 * Null unless field 2 was read or passed to the full constructor.
		 */
		private CoverInfo coverInfo;
		/**
		 * Null unless field 3 was read or passed to the full constructor.
		 */
		private CoverPhoto coverPhoto;
		private int layout;
		private final int version;

		/**
		 * Reports no special objects in the flattened form.
		 */
		public int describeContents()
		{
			return 0;
		}

		/**
		 * Returns the live id set; changing it changes what writeCover emits.
		 */
		public Set<Integer> getFieldSet()
		{
			return fieldsSet;
		}

		public CoverInfo getCoverInfo()
		{
			return coverInfo;
		}

		public CoverPhoto getCoverPhoto()
		{
			return coverPhoto;
		}

		public int getLayout()
		{
			return layout;
		}

		public int getVersion()
		{
			return version;
		}

		/**
		 * Passes the flags on to writeCover, which forwards them to the nested CoverInfo and
		 * CoverPhoto writes.
		 */
		public void writeToParcel(Parcel parcel, int i)
		{
			CoverCreator.writeCover(this, parcel, i);
		}


		/**
		 * Version 1, empty id set and null nested records; fields are written only after their ids
		 * are added.
		 */
		public Cover()
		{
			version = 1;
			fieldsSet = new HashSet<>();
		}

		/**
		 * Stores the id set by reference along with the nested records as given; readCover uses
		 * this to build its result.
		 */
		public Cover(Set<Integer> fieldsSet, int version, CoverInfo coverInfo, CoverPhoto coverPhoto, int layout)
		{
			this.fieldsSet = fieldsSet;
			this.version = version;
			this.coverInfo = coverInfo;
			this.coverPhoto = coverPhoto;
			this.layout = layout;
		}

		/**
		 * Raw Parcelable.Creator for Cover; typed helpers sit behind the Object-returning
		 * interface methods.
		 */
		public static class CoverCreator
			implements android.os.Parcelable.Creator
		{
            /**
             * Decodes one Cover. Integer fields are read directly, and the two nested records are
             * decoded by handing their CREATOR objects to ParcelReader.readParcelable. Any error
             * is printed, and a Cover from the fields gathered so far is returned.
             */
            public Cover readCover(Parcel parcel)
            {
                HashSet<Integer> fieldsSet = new HashSet<>();
                int version = 0;
                // Both nested records default to null, so callers must handle a Cover whose ids
                // lack 2 or 3.
                CoverInfo coverInfo = null;
                CoverPhoto coverPhoto = null;
                int layout = 0;
                int end;
                try {
                    // Bounds this Cover's fields. On failure, an empty Cover with null nested
                    // records and zero values is returned at once.
                    end = ParcelReader.validateObjectHeader(parcel);
                } catch(Throwable throwable) {
                    throwable.printStackTrace();
                    return new Cover(fieldsSet, version, coverInfo, coverPhoto, layout);
                }
                try {
                    // The nested reads advance the same parcel, so after a nested object the
                    // position continues with the next Cover field.
                    while(parcel.dataPosition() < end)
                    {
                        int header = ParcelReader.readHeader(parcel);
                        switch(ParcelReader.getFieldId(header))
                        {
                        case 2:
                            // Uses CoverInfo.CREATOR, so the nested bytes are decoded under the
                            // CoverInfo layout: version 1, left offset 2 and top offset 3.
                            coverInfo = ParcelReader.readParcelable(parcel, header, CoverInfo.CREATOR);
                            fieldsSet.add(Integer.valueOf(2));
                            break;

                        case 3:
                            // Uses CoverPhoto.CREATOR for the nested photo layout: version 1,
                            // height 2, url 3 and width 4.
                            coverPhoto = ParcelReader.readParcelable(parcel, header, CoverPhoto.CREATOR);
                            fieldsSet.add(Integer.valueOf(3));
                            break;

                        case 1:
                            version = ParcelReader.readInt(parcel, header);
                            fieldsSet.add(Integer.valueOf(1));
                            break;

                        case 4:
                            layout = ParcelReader.readInt(parcel, header);
                            fieldsSet.add(Integer.valueOf(4));
                            break;

                        default:
                            // Ids other than 1 to 4 are skipped so the remaining known fields can
                            // still be read.
                            ParcelReader.skipField(parcel, header);
                            break;
                        }
                    }
                    // Report a read that went past the object's end
                    try {
                        // Reached only after the loop ends, at which point the position is at
                        // least end; a larger value is logged, and the decoded Cover is still
                        // returned.
                        if(parcel.dataPosition() != end)
                            throw new Throwable((new StringBuilder("Overread allowed size end=")).append(end).toString());
                    } catch(Throwable e) {
                        SdkLog.getInstance().d(e);
                    }
                } catch(Throwable throwable) {
                    // Errors inside the loop, including errors raised out of the nested reads, are
                    // printed here, and the Cover keeps what was read before them.
                    throwable.printStackTrace();
                }
                return new Cover(fieldsSet, version, coverInfo, coverPhoto, layout);
            }

            @Override
            public Object createFromParcel(Parcel parcel) {
                // Framework entry point; forwards to readCover.
                return readCover(parcel);
            }

            public Cover[] newCoverArray(int size)
            {
                // Typed array of nulls with the requested length.
                return new Cover[size];
            }

            @Override
            public Object[] newArray(int size) {
                return newCoverArray(size);
            }

            /**
             * Writes present fields in id order 1 to 4. The nested records are written through
             * ParcelWriter.writeParcelable with the caller's flags, so they appear as objects
             * nested inside this one.
             */
            public static void writeCover(Cover cover, Parcel parcel, int flags)
            {
                // Keep this marker for finishObjectHeader below; nested objects written in between
                // fall inside this Cover's extent.
                int start = ParcelWriter.beginObjectHeader(parcel);
                Set<Integer> set = cover.getFieldSet();
                if(set.contains(Integer.valueOf(1)))
                    ParcelWriter.writeInt(parcel, 1, cover.getVersion());
                // Writing depends only on id 2 being in the set; the writer does not check whether
                // the CoverInfo is null.
                if(set.contains(Integer.valueOf(2)))
                    ParcelWriter.writeParcelable(parcel, 2, cover.getCoverInfo(), flags, true);
                if(set.contains(Integer.valueOf(3)))
                    ParcelWriter.writeParcelable(parcel, 3, cover.getCoverPhoto(), flags, true);
                if(set.contains(Integer.valueOf(4)))
                    ParcelWriter.writeInt(parcel, 4, cover.getLayout());
                ParcelWriter.finishObjectHeader(parcel, start);
            }
		}


		/**
		 * Field ids: 1 is version, 2 is the left image offset and 3 is the top image offset, all
		 * ints. Cover reads and writes this type as its field 2.
		 */
		public static final class CoverInfo
			implements Parcelable
		{

			/**
			 * Looked up by name through the Parcel framework and also passed directly to
			 * readParcelable by readCover.
			 */
			public static final CoverInfoCreator CREATOR = new CoverInfoCreator();
			/**
			 * Ids of the offsets and version that are present.
			 */
			private final Set<Integer> fieldsSet;
			private int leftImageOffset;
			private int topImageOffset;
			private final int version;

			/**
			 * No special objects are flattened.
			 */
			public int describeContents()
			{
				return 0;
			}

			/**
			 * Returns the live set rather than a copy.
			 */
			public Set<Integer> getFieldSet()
			{
				return fieldsSet;
			}

			public int getLeftImageOffset()
			{
				return leftImageOffset;
			}

			public int getTopImageOffset()
			{
				return topImageOffset;
			}

			public int getVersion()
			{
				return version;
			}

			/**
			 * Delegates to writeCoverInfo so the layout matches readCoverInfo.
			 */
			public void writeToParcel(Parcel parcel, int i)
			{
				CoverInfoCreator.writeCoverInfo(this, parcel, i);
			}


			/**
			 * Version 1 with no ids; offsets are not written until ids 2 and 3 are added.
			 */
			public CoverInfo()
			{
				version = 1;
				fieldsSet = new HashSet<>();
			}

			/**
			 * Keeps the given set by reference; the offsets are stored as given without range
			 * checks.
			 */
			public CoverInfo(Set<Integer> fieldsSet, int version, int leftImageOffset, int topImageOffset)
			{
				this.fieldsSet = fieldsSet;
				this.version = version;
				this.leftImageOffset = leftImageOffset;
				this.topImageOffset = topImageOffset;
			}

			/**
			 * Raw creator; the typed helpers return CoverInfo values.
			 */
			public static class CoverInfoCreator
				implements android.os.Parcelable.Creator
			{
                /**
                 * Decodes one CoverInfo inside its own header bounds. When it is called for a
                 * Cover, the caller continues from wherever this read leaves the parcel position.
                 */
                public CoverInfo readCoverInfo(Parcel parcel)
                {
                    HashSet<Integer> fieldsSet = new HashSet<>();
                    // Absent offsets stay 0, which cannot be told apart from a real offset of 0
                    // except through the id set.
                    int version = 0;
                    int leftImageOffset = 0;
                    int topImageOffset = 0;
                    int end;
                    try {
                        // If the header is rejected, a CoverInfo with no ids and zero values is
                        // returned.
                        end = ParcelReader.validateObjectHeader(parcel);
                    } catch(Throwable throwable) {
                        throwable.printStackTrace();
                        return new CoverInfo(fieldsSet, version, leftImageOffset, topImageOffset);
                    }
                    try {
                        // Reads fields until the end position from the header; each field moves
                        // the position forward.
                        while(parcel.dataPosition() < end)
                        {
                            int header = ParcelReader.readHeader(parcel);
                            switch(ParcelReader.getFieldId(header))
                            {
                            case 2:
                                leftImageOffset = ParcelReader.readInt(parcel, header);
                                fieldsSet.add(Integer.valueOf(2));
                                break;

                            case 3:
                                topImageOffset = ParcelReader.readInt(parcel, header);
                                fieldsSet.add(Integer.valueOf(3));
                                break;

                            case 1:
                                version = ParcelReader.readInt(parcel, header);
                                fieldsSet.add(Integer.valueOf(1));
                                break;

                            default:
                                // Unknown ids are skipped rather than rejected.
                                ParcelReader.skipField(parcel, header);
                                break;
                            }
                        }
                        // Report a read that went past the object's end
                        try {
                            // The loop stops at or past end, so this inequality flags a read that
                            // went beyond it; the problem is logged, and decoding still succeeds
                            // with the values read.
                            if(parcel.dataPosition() != end)
                                throw new Throwable((new StringBuilder("Overread allowed size end=")).append(end).toString());
                        } catch(Throwable e) {
                            SdkLog.getInstance().d(e);
                        }
                    } catch(Throwable throwable) {
                        // Mid-read errors are printed, and the offsets read before them are kept.
                        throwable.printStackTrace();
                    }
                    return new CoverInfo(fieldsSet, version, leftImageOffset, topImageOffset);
                }
                
                /**
                 * Array of nulls of the given size.
                 */
                public CoverInfo[] newCoverInfoArray(int size)
                {
                    return new CoverInfo[size];
                }

                @Override
                public Object createFromParcel(Parcel parcel) {
                    // Framework entry point; forwards to readCoverInfo.
                    return readCoverInfo(parcel);
                }

                @Override
                public Object[] newArray(int size) {
                    return newCoverInfoArray(size);
                }

                /**
                 * Example: ids {1, 2}, version 1 and left offset 40 emit version and left offset
                 * only; reading back gives top offset 0 with ids {1, 2}.
                 */
                public static void writeCoverInfo(CoverInfo coverinfo, Parcel parcel, int flags)
                {
                    // Paired with finishObjectHeader below; the marker defines this object's
                    // extent when it is nested inside a Cover.
                    int start = ParcelWriter.beginObjectHeader(parcel);
                    Set<Integer> set = coverinfo.getFieldSet();
                    if(set.contains(Integer.valueOf(1)))
                        ParcelWriter.writeInt(parcel, 1, coverinfo.getVersion());
                    if(set.contains(Integer.valueOf(2)))
                        ParcelWriter.writeInt(parcel, 2, coverinfo.getLeftImageOffset());
                    if(set.contains(Integer.valueOf(3)))
                        ParcelWriter.writeInt(parcel, 3, coverinfo.getTopImageOffset());
                    ParcelWriter.finishObjectHeader(parcel, start);
                }
			}
		}


		/**
		 * Field ids: 1 is version, 2 is height, 3 is url and 4 is width. The declaration order of
		 * the fields differs from the id order, so go by the ids.
		 */
		public static final class CoverPhoto
			implements Parcelable
		{

			/**
			 * Creator used by the framework and handed to readParcelable by readCover.
			 */
			public static final CoverPhotoCreator CREATOR = new CoverPhotoCreator();
			/**
			 * Ids of the present fields; url counts as present by id even if null.
			 */
			private final Set<Integer> fieldsSet;
			private int height;
			private String url;
			private int width;
			private final int version;

			/**
			 * No special objects are flattened.
			 */
			public int describeContents()
			{
				return 0;
			}

			/**
			 * Live set; changing it changes what is written.
			 */
			public Set<Integer> getFieldSet()
			{
				return fieldsSet;
			}

			public int getHeight()
			{
				return height;
			}

			public String getUrl()
			{
				return url;
			}

			public int getVersion()
			{
				return version;
			}

			public int getWidth()
			{
				return width;
			}

			/**
			 * Delegates to writeCoverPhoto.
			 */
			public void writeToParcel(Parcel parcel, int i)
			{
				CoverPhotoCreator.writeCoverPhoto(this, parcel, i);
			}


			/**
			 * Version 1 and no ids; height, url and width are written only after their ids are
			 * added.
			 */
			public CoverPhoto()
			{
				version = 1;
				fieldsSet = new HashSet<>();
			}

			/**
			 * Parameter order after version follows the ids: height, url, width.
			 */
			public CoverPhoto(Set<Integer> fieldsSet, int version, int height, String url, int width)
			{
				this.fieldsSet = fieldsSet;
				this.version = version;
				this.height = height;
				this.url = url;
				this.width = width;
			}

            /**
             * Raw creator backing CoverPhoto.CREATOR.
             */
            public static class CoverPhotoCreator
                implements android.os.Parcelable.Creator
            {
                /**
                 * Decodes height, url and width by id, with url read as a string. Errors are
                 * printed, and a partial CoverPhoto is returned.
                 */
                public CoverPhoto readCoverPhoto(Parcel parcel)
                {
                    HashSet<Integer> fieldsSet = new HashSet<>();
                    int version = 0;
                    int height = 0;
                    // Null unless field 3 arrives.
                    String url = null;
                    int width = 0;
                    int end;
                    try {
                        // If the header is rejected, the result has no ids, zero sizes and a null
                        // url.
                        end = ParcelReader.validateObjectHeader(parcel);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        return new CoverPhoto(fieldsSet, version, height, url, width);
                    }
                    try {
                        // Loops over fields until the header's end position.
                        while(parcel.dataPosition() < end)
                        {
                            int header = ParcelReader.readHeader(parcel);
                            switch(ParcelReader.getFieldId(header))
                            {
                            case 2:
                                height = ParcelReader.readInt(parcel, header);
                                fieldsSet.add(Integer.valueOf(2));
                                break;

                            case 3:
                                // A string field; its value may be whatever the writer stored,
                                // including null when id 3 was written with a null url.
                                url = ParcelReader.readString(parcel, header);
                                fieldsSet.add(Integer.valueOf(3));
                                break;

                            case 1:
                                version = ParcelReader.readInt(parcel, header);
                                fieldsSet.add(Integer.valueOf(1));
                                break;

                            case 4:
                                width = ParcelReader.readInt(parcel, header);
                                fieldsSet.add(Integer.valueOf(4));
                                break;

                            default:
                                // Unknown ids are skipped so the later width or other known fields
                                // can still be read.
                                ParcelReader.skipField(parcel, header);
                                break;
                            }
                        }
                        // Report a read that went past the object's end
                        try {
                            // The position can only be at or beyond end here; beyond end is
                            // logged, and the record is kept.
                            if(parcel.dataPosition() != end)
                                throw new Throwable((new StringBuilder("Overread allowed size end=")).append(end).toString());
                        } catch(Throwable e) {
                            SdkLog.getInstance().d(e);
                        }
                    } catch(Throwable throwable) {
                        // Errors stop the loop; values read before them stay in the result.
                        throwable.printStackTrace();
                    }
                    return new CoverPhoto(fieldsSet, version, height, url, width);
                }
                
                /**
                 * Array of nulls of the requested length.
                 */
                public CoverPhoto[] newCoverPhotoArray(int size)
                {
                    return new CoverPhoto[size];
                }

                @Override
                public Object createFromParcel(Parcel parcel) {
                    // Framework entry point; forwards to readCoverPhoto.
                    return readCoverPhoto(parcel);
                }

                @Override
                public Object[] newArray(int size) {
                    return newCoverPhotoArray(size);
                }

                /**
                 * Writes present ids in ascending order. For example, ids {1, 3} emit version and
                 * url only, and reading back gives height and width 0.
                 */
                public static void writeCoverPhoto(CoverPhoto coverphoto, Parcel parcel, int flags)
                {
                    // Must be paired with finishObjectHeader at the end of this method.
                    int start = ParcelWriter.beginObjectHeader(parcel);
                    Set<Integer> set = coverphoto.getFieldSet();
                    if(set.contains(Integer.valueOf(1)))
                        ParcelWriter.writeInt(parcel, 1, coverphoto.getVersion());
                    if(set.contains(Integer.valueOf(2)))
                        ParcelWriter.writeInt(parcel, 2, coverphoto.getHeight());
                    if(set.contains(Integer.valueOf(3)))
                        ParcelWriter.writeString(parcel, 3, coverphoto.getUrl(), true);
                    if(set.contains(Integer.valueOf(4)))
                        ParcelWriter.writeInt(parcel, 4, coverphoto.getWidth());
                    ParcelWriter.finishObjectHeader(parcel, start);
                }
            }
		}

	}

	/**
	 * Field ids: 1 is version, 2 is the primary flag (boolean), 3 is type (int) and 4 is value
	 * (string).
	 */
	public static final class Emails
		implements Parcelable
	{

		/**
		 * Public static creator found by name by the Parcel framework.
		 */
		public static final EmailsCreator CREATOR = new EmailsCreator();
		/**
		 * Present-field ids; since primary is a boolean, false can only be told apart from absent
		 * through this set.
		 */
		private final Set<Integer> fieldsSet;
		private boolean primary;
		private int type;
		private String value;
		private final int version;

		/**
		 * No special objects are flattened.
		 */
		public int describeContents()
		{
			return 0;
		}

		/**
		 * Live set; edits change what writeEmails emits.
		 */
		public Set<Integer> getFieldSet()
		{
			return fieldsSet;
		}

		public boolean isPrimary()
		{
			return primary;
		}

		public int getType()
		{
			return type;
		}

		public String getValue()
		{
			return value;
		}

		public int getVersion()
		{
			return version;
		}

		/**
		 * Delegates to writeEmails.
		 */
		public void writeToParcel(Parcel parcel, int i)
		{
			EmailsCreator.writeEmails(this, parcel, i);
		}


		/**
		 * Version 1 and no ids, so nothing beyond the header is written until ids are added.
		 */
		public Emails()
		{
			version = 1;
			fieldsSet = new HashSet<>();
		}

		/**
		 * Arguments after version follow the id order: primary, type, value.
		 */
		public Emails(Set<Integer> fieldsSet, int version, boolean primary, int type, String value)
		{
			this.fieldsSet = fieldsSet;
			this.version = version;
			this.primary = primary;
			this.type = type;
			this.value = value;
		}

        /**
         * Raw creator; createFromParcel returns an Emails as Object.
         */
        public static class EmailsCreator
            implements android.os.Parcelable.Creator
        {
            /**
             * Decodes the boolean, int and string fields by id until the header's end position. A
             * failure is printed, and an Emails is built from what was read.
             */
            public Emails readEmails(Parcel parcel)
            {
                HashSet<Integer> fieldsSet = new HashSet<>();
                int version = 0;
                // Defaults for absent fields: primary false, type 0, value null.
                boolean primary = false;
                int type = 0;
                String value = null;
                int end;
                try {
                    // On a rejected header, an empty Emails with no ids is returned.
                    end = ParcelReader.validateObjectHeader(parcel);
                } catch(Throwable throwable) {
                    throwable.printStackTrace();
                    return new Emails(fieldsSet, version, primary, type, value);
                }
                try {
                    // Reads one field per pass until the header's end position.
                    while(parcel.dataPosition() < end)
                    {
                        int header = ParcelReader.readHeader(parcel);
                        switch(ParcelReader.getFieldId(header))
                        {
                        case 2:
                            // Read with readBoolean to match the writeBoolean call used for id 2
                            // in writeEmails.
                            primary = ParcelReader.readBoolean(parcel, header);
                            fieldsSet.add(Integer.valueOf(2));
                            break;

                        case 3:
                            type = ParcelReader.readInt(parcel, header);
                            fieldsSet.add(Integer.valueOf(3));
                            break;

                        case 1:
                            version = ParcelReader.readInt(parcel, header);
                            fieldsSet.add(Integer.valueOf(1));
                            break;

                        case 4:
                            value = ParcelReader.readString(parcel, header);
                            fieldsSet.add(Integer.valueOf(4));
                            break;

                        default:
                            // Unknown ids are skipped.
                            ParcelReader.skipField(parcel, header);
                            break;
                        }
                    }
                    // Report a read that went past the object's end
                    try {
                        // An overrun past end is logged, and the decoded record is still returned.
                        if(parcel.dataPosition() != end)
                            throw new Throwable((new StringBuilder("Overread allowed size end=")).append(end).toString());
                    } catch(Throwable e) {
                        SdkLog.getInstance().d(e);
                    }
                } catch(Throwable throwable) {
                    // Errors are printed; fields read before the failure are kept.
                    throwable.printStackTrace();
                }
                return new Emails(fieldsSet, version, primary, type, value);
            }

            @Override
            public Object createFromParcel(Parcel parcel) {
                return readEmails(parcel);
            }

            /**
             * Typed array of nulls.
             */
            public Emails[] newEmailsArray(int size)
            {
                return new Emails[size];
            }

            @Override
            public Object[] newArray(int size) {
                return newEmailsArray(size);
            }

            /**
             * Emits fields in id order 1 to 4, each only when its id is present; the boolean goes
             * through writeBoolean to match readBoolean.
             */
            public static void writeEmails(Emails emails, Parcel parcel, int flags)
            {
                // The marker is handed to finishObjectHeader after the last field.
                int start = ParcelWriter.beginObjectHeader(parcel);
                Set<Integer> set = emails.getFieldSet();
                if(set.contains(Integer.valueOf(1)))
                    ParcelWriter.writeInt(parcel, 1, emails.getVersion());
                if(set.contains(Integer.valueOf(2)))
                    ParcelWriter.writeBoolean(parcel, 2, emails.isPrimary());
                if(set.contains(Integer.valueOf(3)))
                    ParcelWriter.writeInt(parcel, 3, emails.getType());
                if(set.contains(Integer.valueOf(4)))
                    ParcelWriter.writeString(parcel, 4, emails.getValue(), true);
                ParcelWriter.finishObjectHeader(parcel, start);
            }
		}

	}

	/**
	 * Field ids: 1 is version and 2 is url, a string.
	 */
	public static final class Image
		implements Parcelable
	{

		/**
		 * Creator looked up by name by the Parcel framework.
		 */
		public static final ImageCreator CREATOR = new ImageCreator();
		/**
		 * Present-field ids, at most {1, 2}.
		 */
		private final Set<Integer> fieldsSet;
		private String url;
		private final int version;

		/**
		 * No special objects are flattened.
		 */
		public int describeContents()
		{
			return 0;
		}

		/**
		 * Returns the live set rather than a copy.
		 */
		public Set<Integer> getFieldSet()
		{
			return fieldsSet;
		}

		public String getUrl()
		{
			return url;
		}

		public int getVersion()
		{
			return version;
		}

		/**
		 * Delegates to writeImage.
		 */
		public void writeToParcel(Parcel parcel, int i)
		{
			ImageCreator.writeImage(this, parcel, i);
		}


		/**
		 * Version 1 with no ids; url is not written until id 2 is added.
		 */
		public Image()
		{
			version = 1;
			fieldsSet = new HashSet<>();
		}

		/**
		 * Keeps the id set by reference; url may be null.
		 */
		public Image(Set<Integer> fieldsSet, int version, String url)
		{
			this.fieldsSet = fieldsSet;
			this.version = version;
			this.url = url;
		}

        /**
         * Raw creator; the typed helpers follow.
         */
        public static class ImageCreator
            implements android.os.Parcelable.Creator
        {
            /**
             * Decodes version and url by id inside the header bounds, and returns a partial Image
             * on error.
             */
            public Image readImage(Parcel parcel)
            {
                HashSet<Integer> fieldsSet = new HashSet<>();
                int version = 0;
                // Null unless id 2 arrives.
                String url = null;
                int end;
                try {
                    // A rejected header yields an Image with no ids and a null url.
                    end = ParcelReader.validateObjectHeader(parcel);
                } catch(Throwable throwable) {
                    throwable.printStackTrace();
                    return new Image(fieldsSet, version, url);
                }
                try {
                    // Each pass reads one header and its field.
                    while(parcel.dataPosition() < end)
                    {
                        int header = ParcelReader.readHeader(parcel);
                        switch(ParcelReader.getFieldId(header))
                        {

                        case 2:
                            url = ParcelReader.readString(parcel, header);
                            fieldsSet.add(Integer.valueOf(2));

                            break;
                        case 1:
                            version = ParcelReader.readInt(parcel, header);
                            fieldsSet.add(Integer.valueOf(1));
                            break;

                        default:
                            // Ids other than 1 and 2 are skipped.
                            ParcelReader.skipField(parcel, header);
                            break;
                        }
                    }
                    // Report a read that went past the object's end
                    try {
                        // Reading past end is logged only, and the Image is still returned.
                        if(parcel.dataPosition() != end)
                            throw new Throwable((new StringBuilder("Overread allowed size end=")).append(end).toString());
                    } catch(Throwable e) {
                        SdkLog.getInstance().d(e);
                    }
                } catch(Throwable throwable) {
                    // Errors are printed; a url read before the failure is kept.
                    throwable.printStackTrace();
                }
                return new Image(fieldsSet, version, url);
            }

            @Override
            public Object createFromParcel(Parcel parcel) {
                // Framework entry point; forwards to readImage.
                return readImage(parcel);
            }

            @Override
            public Object[] newArray(int size) {
                // Allocates through newImageArray.
                return newImageArray(size);
            }

            public Image[] newImageArray(int size)
            {
                return new Image[size];
            }


            /**
             * Example: ids {2} emit only url; reading back gives version 0 because id 1 was not
             * written.
             */
            public static void writeImage(Image image, Parcel parcel, int flags)
            {
                // Paired with finishObjectHeader below.
                int start = ParcelWriter.beginObjectHeader(parcel);
                Set<Integer> set = image.getFieldSet();
                if(set.contains(Integer.valueOf(1)))
                    ParcelWriter.writeInt(parcel, 1, image.getVersion());
                if(set.contains(Integer.valueOf(2)))
                    ParcelWriter.writeString(parcel, 2, image.getUrl(), true);
                ParcelWriter.finishObjectHeader(parcel, start);
            }
			
        }

	}

	/**
	 * Field ids: 1 is version, 2 familyName, 3 formatted, 4 givenName, 5 honorificPrefix, 6
	 * honorificSuffix and 7 middleName; every value after version is a string.
	 */
	public static final class Name
		implements Parcelable
	{

		/**
		 * Creator found by name by the Parcel framework.
		 */
		public static final NameCreator CREATOR = new NameCreator();
		/**
		 * Present-field ids from 1 to 7.
		 */
		private final Set<Integer> fieldsSet;
		private String familyName;
		private String formatted;
		private String givenName;
		private String honorificPrefix;
		private String honorificSuffix;
		private String middleName;
		private final int version;

		/**
		 * No special objects are flattened.
		 */
		public int describeContents()
		{
			return 0;
		}

		/**
		 * Live set; edits change what writeName emits.
		 */
		public Set<Integer> getFieldSet()
		{
			return fieldsSet;
		}

		public String getFamilyName()
		{
			return familyName;
		}

		public String getFormatted()
		{
			return formatted;
		}

		public String getGivenName()
		{
			return givenName;
		}

		public String getHonorificPrefix()
		{
			return honorificPrefix;
		}

		public String getHonorificSuffix()
		{
			return honorificSuffix;
		}

		public String getMiddleName()
		{
			return middleName;
		}

		public int getVersion()
		{
			return version;
		}

		/**
		 * Delegates to writeName.
		 */
		public void writeToParcel(Parcel parcel, int i)
		{
			NameCreator.writeName(this, parcel, i);
		}


		/**
		 * Version 1 and no ids; no name part is written until its id is added.
		 */
		public Name()
		{
			version = 1;
			fieldsSet = new HashSet<>();
		}

		/**
		 * Six string parameters in id order 2 to 7. Because they share a type, swapping two
		 * arguments compiles but stores values under the wrong ids.
		 */
		public Name(Set<Integer> fieldsSet, int version, String familyName, String formatted, String givenName,
				String honorificPrefix, String honorificSuffix, String middleName)
		{
			this.fieldsSet = fieldsSet;
			this.version = version;
			this.familyName = familyName;
			this.formatted = formatted;
			this.givenName = givenName;
			this.honorificPrefix = honorificPrefix;
			this.honorificSuffix = honorificSuffix;
			this.middleName = middleName;
		}

		/**
		 * Raw creator backing Name.CREATOR.
		 */
		public static class NameCreator
			implements android.os.Parcelable.Creator
		{
            /**
             * Decodes up to seven fields by id, storing strings into the matching locals. Errors
             * are printed, and a partial Name is returned.
             */
            public Name readName(Parcel parcel)
            {
                HashSet<Integer> fieldsSet = new HashSet<>();
                // Absent name parts stay null; version stays 0 if id 1 is missing.
                String familyName = null;
                int version = 0;
                String formatted = null;
                String givenName = null;
                String honorificPrefix = null;
                String honorificSuffix = null;
                String middleName = null;
                int end;
                try {
                    // On a rejected header, a Name with no ids and all parts null is returned.
                    end = ParcelReader.validateObjectHeader(parcel);
                } catch(Throwable throwable) {
                    throwable.printStackTrace();
                    return new Name(fieldsSet, version, familyName, formatted, givenName, honorificPrefix,
                            honorificSuffix, middleName);
                }
                try {
                    // One field per pass until the header's end position.
                    while(parcel.dataPosition() < end)
                    {
                        int header = ParcelReader.readHeader(parcel);
                        switch(ParcelReader.getFieldId(header))
                        {
                        // The cases run in id order, but arrival order does not matter; a repeated
                        // id overwrites the earlier value.
                        case 1:
                            version = ParcelReader.readInt(parcel, header);
                            fieldsSet.add(Integer.valueOf(1));
                            break;
                        case 2:
                            familyName = ParcelReader.readString(parcel, header);
                            fieldsSet.add(Integer.valueOf(2));
                            break;
                        case 3:
                            formatted = ParcelReader.readString(parcel, header);
                            fieldsSet.add(Integer.valueOf(3));
                            break;
                        case 4:
                            givenName = ParcelReader.readString(parcel, header);
                            fieldsSet.add(Integer.valueOf(4));
                            break;
                        case 5:
                            honorificPrefix = ParcelReader.readString(parcel, header);
                            fieldsSet.add(Integer.valueOf(5));
                            break;
                        case 6:
                            honorificSuffix = ParcelReader.readString(parcel, header);
                            fieldsSet.add(Integer.valueOf(6));
                            break;
                        case 7:
                            middleName = ParcelReader.readString(parcel, header);
                            fieldsSet.add(Integer.valueOf(7));
                            break;
                        default:
                            // Ids outside 1 to 7 are skipped.
                            ParcelReader.skipField(parcel, header);
                            break;
                        }
                    }
                    // Report a read that went past the object's end
                    try {
                        // The loop leaves the position at or past end; an overrun is logged, and
                        // the Name is still returned.
                        if(parcel.dataPosition() != end)
                            throw new Throwable((new StringBuilder("Overread allowed size end=")).append(end).toString());
                    } catch(Throwable e) {
                        SdkLog.getInstance().d(e);
                    }
                } catch(Throwable throwable) {
                    // Parts read before an error stay in the result.
                    throwable.printStackTrace();
                }
                return new Name(fieldsSet, version, familyName, formatted, givenName, honorificPrefix,
                        honorificSuffix, middleName);
            }

            @Override
            public Object createFromParcel(Parcel parcel) {
                // Framework entry point; forwards to readName.
                return readName(parcel);
            }

            public Name[] newNameArray(int size)
            {
                // Array of nulls of the requested size.
                return new Name[size];
            }

            @Override
            public Object[] newArray(int size) {
                return newNameArray(size);
            }

            /**
             * Writes parts in ascending id order, each only when its id is present. For example,
             * ids {1, 4, 2} emit version, familyName, then givenName.
             */
            public static void writeName(Name name, Parcel parcel, int flags)
            {
                // The marker must reach finishObjectHeader after the last part is written.
                int start = ParcelWriter.beginObjectHeader(parcel);
                Set<Integer> set = name.getFieldSet();
                if(set.contains(Integer.valueOf(1)))
                    ParcelWriter.writeInt(parcel, 1, name.getVersion());
                if(set.contains(Integer.valueOf(2)))
                    ParcelWriter.writeString(parcel, 2, name.getFamilyName(), true);
                if(set.contains(Integer.valueOf(3)))
                    ParcelWriter.writeString(parcel, 3, name.getFormatted(), true);
                if(set.contains(Integer.valueOf(4)))
                    ParcelWriter.writeString(parcel, 4, name.getGivenName(), true);
                if(set.contains(Integer.valueOf(5)))
                    ParcelWriter.writeString(parcel, 5, name.getHonorificPrefix(), true);
                if(set.contains(Integer.valueOf(6)))
                    ParcelWriter.writeString(parcel, 6, name.getHonorificSuffix(), true);
                if(set.contains(Integer.valueOf(7)))
                    ParcelWriter.writeString(parcel, 7, name.getMiddleName(), true);
                ParcelWriter.finishObjectHeader(parcel, start);
            }

			
		}

	}

	/**
	 * Field ids: 1 is version, 2 department, 3 description, 4 endDate, 5 location, 6 name, 7
	 * primary (boolean), 8 startDate, 9 title (string) and 10 type (int). The dates are kept as
	 * plain strings and never parsed.
	 */
	public static final class Organizations
		implements Parcelable
	{

		/**
		 * Creator found by name by the Parcel framework.
		 */
		public static final OrganizationsCreator CREATOR = new OrganizationsCreator();
		/**
		 * Present-field ids from 1 to 10.
		 */
		private final Set<Integer> fieldsSet;
		private String department;
		private String description;
		private String endDate;
		private String location;
		private String name;
		private boolean primary;
		private String startDate;
		private String title;
		private int type;
		private final int version;

		/**
		 * No special objects are flattened.
		 */
		public int describeContents()
		{
			return 0;
		}

		/**
		 * Returns the live set rather than a copy.
		 */
		public Set<Integer> getFieldSet()
		{
			return fieldsSet;
		}

		public String getDepartment()
		{
			return department;
		}

		public String getDescription()
		{
			return description;
		}

		public String getEndDate()
		{
			return endDate;
		}

		public String getLocation()
		{
			return location;
		}

		public String getName()
		{
			return name;
		}

		public boolean isPrimary()
		{
			return primary;
		}

		public String getStartDate()
		{
			return startDate;
		}

		public String getTitle()
		{
			return title;
		}

		public int getType()
		{
			return type;
		}

		public int getVersion()
		{
			return version;
		}

		/**
		 * Delegates to writeOrganizations.
		 */
		public void writeToParcel(Parcel parcel, int i)
		{
			OrganizationsCreator.writeOrganizations(this, parcel, i);
		}


		/**
		 * Version 1 and no ids; writing emits nothing beyond the header until ids are added.
		 */
		public Organizations()
		{
			version = 1;
			fieldsSet = new HashSet<>();
		}

		/**
		 * Arguments after version follow ids 2 to 10. Several neighbouring parameters are Strings,
		 * so a misordered call still compiles but files values under the wrong ids.
		 */
		public Organizations(Set<Integer> fieldsSet, int version, String department, String description, String endDate,
				String location, String name, boolean primary, String startDate, String title, int type)
		{
			this.fieldsSet = fieldsSet;
			this.version = version;
			this.department = department;
			this.description = description;
			this.endDate = endDate;
			this.location = location;
			this.name = name;
			this.primary = primary;
			this.startDate = startDate;
			this.title = title;
			this.type = type;
		}

		/**
		 * Raw creator; the typed helpers return Organizations.
		 */
		public static class OrganizationsCreator
			implements android.os.Parcelable.Creator
		{
            /**
             * Decodes up to ten fields by id inside the header bounds. String, boolean and int
             * values use the matching ParcelReader call. On error, the record is built from what
             * was read.
             */
            public Organizations readOrganizations(Parcel parcel)
            {
                HashSet<Integer> fieldsSet = new HashSet<>();
                // Defaults for absent fields: null strings, primary false, type 0, version 0.
                int version = 0;
                String department = null;
                String description = null;
                String endDate = null;
                String location = null;
                String name = null;
                boolean primary = false;
                String startDate = null;
                String title = null;
                int type = 0;
                int end;
                try {
                    // On a rejected header, an Organizations with no ids and default values is
                    // returned.
                    end = ParcelReader.validateObjectHeader(parcel);
                } catch(Throwable throwable) {
                    throwable.printStackTrace();
                    return new Organizations(fieldsSet, version, department, description, endDate, location, name,
                            primary, startDate, title, type);
                }
                try {
                    // Each pass reads one field until the header's end position.
                    while(parcel.dataPosition() < end)
                    {
                        int header = ParcelReader.readHeader(parcel);
                        switch(ParcelReader.getFieldId(header))
                        {
                        case 2:
                            department = ParcelReader.readString(parcel, header);
                            fieldsSet.add(Integer.valueOf(2));
                            break;
                        case 3:
                            description = ParcelReader.readString(parcel, header);
                            fieldsSet.add(Integer.valueOf(3));
                            break;

                        case 4:
                            endDate = ParcelReader.readString(parcel, header);
                            fieldsSet.add(Integer.valueOf(4));
                            break;

                        case 5:
                            location = ParcelReader.readString(parcel, header);
                            fieldsSet.add(Integer.valueOf(5));
                            break;

                        case 6:
                            name = ParcelReader.readString(parcel, header);
                            fieldsSet.add(Integer.valueOf(6));
                            break;

                        case 7:
                            // Boolean read to match the writeBoolean call for id 7.
                            primary = ParcelReader.readBoolean(parcel, header);
                            fieldsSet.add(Integer.valueOf(7));
                            break;

                        case 8:
                            startDate = ParcelReader.readString(parcel, header);
                            fieldsSet.add(Integer.valueOf(8));
                            break;

                        case 9:
                            title = ParcelReader.readString(parcel, header);
                            fieldsSet.add(Integer.valueOf(9));
                            break;

                        case 10:
                            // Int read to match the writeInt call for id 10.
                            type = ParcelReader.readInt(parcel, header);
                            fieldsSet.add(Integer.valueOf(10));
                            break;

                        case 1:
                            version = ParcelReader.readInt(parcel, header);
                            fieldsSet.add(Integer.valueOf(1));
                            break;

                        default:
                            // Unknown ids are skipped.
                            ParcelReader.skipField(parcel, header);
                            break;
                        }
                    }
                    // Report a read that went past the object's end
                    try {
                        // Reaching past end is logged only, and decoding still yields a record.
                        if(parcel.dataPosition() != end)
                            throw new Throwable((new StringBuilder("Overread allowed size end=")).append(end).toString());
                    } catch(Throwable e) {
                        SdkLog.getInstance().d(e);
                    }
                } catch(Throwable throwable) {
                    // Fields read before an error are kept.
                    throwable.printStackTrace();
                }
                return new Organizations(fieldsSet, version, department, description, endDate, location, name,
                        primary, startDate, title, type);
            }
            
            @Override
            public Object createFromParcel(Parcel parcel) {
                // Framework entry point; forwards to readOrganizations.
                return readOrganizations(parcel);
            }

            public Organizations[] newOrganizationsArray(int size)
            {
                // Typed array of nulls.
                return new Organizations[size];
            }

            @Override
            public Object[] newArray(int size) {
                return newOrganizationsArray(size);
            }


            /**
             * Writes present fields in ascending id order 1 to 10, choosing the writer call by
             * field type; a value is emitted whenever its id is present, even if it is null or
             * false.
             */
            public static void writeOrganizations(Organizations organizations, Parcel parcel, int flags)
            {
                // Paired with finishObjectHeader at the end.
                int start = ParcelWriter.beginObjectHeader(parcel);
                Set<Integer> set = organizations.getFieldSet();
                if(set.contains(Integer.valueOf(1)))
                    ParcelWriter.writeInt(parcel, 1, organizations.getVersion());
                if(set.contains(Integer.valueOf(2)))
                    ParcelWriter.writeString(parcel, 2, organizations.getDepartment(), true);
                if(set.contains(Integer.valueOf(3)))
                    ParcelWriter.writeString(parcel, 3, organizations.getDescription(), true);
                if(set.contains(Integer.valueOf(4)))
                    ParcelWriter.writeString(parcel, 4, organizations.getEndDate(), true);
                if(set.contains(Integer.valueOf(5)))
                    ParcelWriter.writeString(parcel, 5, organizations.getLocation(), true);
                if(set.contains(Integer.valueOf(6)))
                    ParcelWriter.writeString(parcel, 6, organizations.getName(), true);
                if(set.contains(Integer.valueOf(7)))
                    ParcelWriter.writeBoolean(parcel, 7, organizations.isPrimary());
                if(set.contains(Integer.valueOf(8)))
                    ParcelWriter.writeString(parcel, 8, organizations.getStartDate(), true);
                if(set.contains(Integer.valueOf(9)))
                    ParcelWriter.writeString(parcel, 9, organizations.getTitle(), true);
                if(set.contains(Integer.valueOf(10)))
                    ParcelWriter.writeInt(parcel, 10, organizations.getType());
                ParcelWriter.finishObjectHeader(parcel, start);
            }

		}

	}

	/**
	 * Field ids: 1 is version, 2 is the primary flag (boolean) and 3 is value (string).
	 */
	public static final class PlacesLived
		implements Parcelable
	{

		/**
		 * Creator found by name by the Parcel framework.
		 */
		public static final PlacesLivedCreator CREATOR = new PlacesLivedCreator();
		/**
		 * Present-field ids, at most {1, 2, 3}.
		 */
		private final Set<Integer> fieldsSet;
		private boolean primary;
		private String value;
		private final int version;

		/**
		 * No special objects are flattened.
		 */
		public int describeContents()
		{
			return 0;
		}

		/**
		 * Live set; changing it changes what is written.
		 */
		public Set<Integer> getFieldSet()
		{
			return fieldsSet;
		}

		public boolean isPrimary()
		{
			return primary;
		}

		public String getValue()
		{
			return value;
		}

		public int getVersion()
		{
			return version;
		}

		/**
		 * Delegates to writePlacesLived.
		 */
		public void writeToParcel(Parcel parcel, int i)
		{
			PlacesLivedCreator.writePlacesLived(this, parcel, i);
		}


		/**
		 * Version 1 with no ids.
		 */
		public PlacesLived()
		{
			version = 1;
			fieldsSet = new HashSet<>();
		}

		/**
		 * Arguments follow the id order: primary, then value.
		 */
		public PlacesLived(Set<Integer> fieldsSet, int version, boolean primary, String value)
		{
			this.fieldsSet = fieldsSet;
			this.version = version;
			this.primary = primary;
			this.value = value;
		}

		/**
		 * Raw creator backing PlacesLived.CREATOR.
		 */
		public static class PlacesLivedCreator
			implements android.os.Parcelable.Creator
		{
            /**
             * Decodes primary and value by id within the header bounds, and returns a partial
             * record if an error occurs.
             */
            public PlacesLived readPlacesLived(Parcel parcel)
            {
                HashSet<Integer> fieldsSet = new HashSet<>();
                int version = 0;
                // Absent fields leave primary false and value null; only the id set shows whether
                // false was actually sent.
                boolean primary = false;
                String value = null;
                int end;
                try {
                    // A rejected header yields an empty PlacesLived.
                    end = ParcelReader.validateObjectHeader(parcel);
                } catch(Throwable throwable) {
                    throwable.printStackTrace();
                    return new PlacesLived(fieldsSet, version, primary, value);
                }
                try {
                    // One field per pass until the header's end position.
                    while(parcel.dataPosition() < end)
                    {
                        int header = ParcelReader.readHeader(parcel);
                        switch(ParcelReader.getFieldId(header))
                        {
                        case 3:
                            value = ParcelReader.readString(parcel, header);
                            fieldsSet.add(Integer.valueOf(3));
                            break;

                        case 2:
                            primary = ParcelReader.readBoolean(parcel, header);
                            fieldsSet.add(Integer.valueOf(2));
                            break;

                        case 1:
                            version = ParcelReader.readInt(parcel, header);
                            fieldsSet.add(Integer.valueOf(1));
                            break;
                        default:
                            // Unknown ids are skipped.
                            ParcelReader.skipField(parcel, header);
                            break;
                        }
                    }
                    // Report a read that went past the object's end
                    try {
                        // An overrun past end is logged, and the record is still returned.
                        if(parcel.dataPosition() != end)
                            throw new Throwable((new StringBuilder("Overread allowed size end=")).append(end).toString());
                    } catch(Throwable e) {
                        SdkLog.getInstance().d(e);
                    }
                } catch(Throwable throwable) {
                    // Values read before an error are kept.
                    throwable.printStackTrace();
                }
                return new PlacesLived(fieldsSet, version, primary, value);
            }

            @Override
            public Object createFromParcel(Parcel parcel) {
                // Framework entry point; forwards to readPlacesLived.
                return readPlacesLived(parcel);
            }

            public PlacesLived[] newPlacesLivedArray(int size)
            {
                // Array of nulls of the given length.
                return new PlacesLived[size];
            }

            @Override
            public Object[] newArray(int size) {
                return newPlacesLivedArray(size);
            }

            /**
             * Example: ids {1, 2} with primary true emit version and primary; reading back gives
             * value null.
             */
            public static void writePlacesLived(PlacesLived placesLived, Parcel parcel, int flags)
            {
                // The marker goes to finishObjectHeader after the last field.
                int start = ParcelWriter.beginObjectHeader(parcel);
                Set<Integer> set = placesLived.getFieldSet();
                if(set.contains(Integer.valueOf(1)))
                    ParcelWriter.writeInt(parcel, 1, placesLived.getVersion());
                if(set.contains(Integer.valueOf(2)))
                    ParcelWriter.writeBoolean(parcel, 2, placesLived.isPrimary());
                if(set.contains(Integer.valueOf(3)))
                    ParcelWriter.writeString(parcel, 3, placesLived.getValue(), true);
                ParcelWriter.finishObjectHeader(parcel, start);
            }

			
		}

	}

	/**
	 * Field ids: 1 is version, 2 is the primary flag (boolean), 3 is type (int) and 4 is value
	 * (string), the same layout Emails uses.
	 */
	public static final class Urls
		implements Parcelable
	{

		/**
		 * Creator found by name by the Parcel framework.
		 */
		public static final UrlsCreator CREATOR = new UrlsCreator();
		/**
		 * Present-field ids, at most {1, 2, 3, 4}.
		 */
		private final Set<Integer> fieldsSet;
		private boolean primary;
		private int type;
		private String value;
		private final int version;

		/**
		 * No special objects are flattened.
		 */
		public int describeContents()
		{
			return 0;
		}

		/**
		 * Returns the live set rather than a copy.
		 */
		public Set<Integer> getFieldSet()
		{
			return fieldsSet;
		}

		public boolean isPrimary()
		{
			return primary;
		}

		public int getType()
		{
			return type;
		}

		public String getValue()
		{
			return value;
		}

		public int getVersion()
		{
			return version;
		}

		/**
		 * Delegates to writeUrls.
		 */
		public void writeToParcel(Parcel parcel, int i)
		{
			UrlsCreator.writeUrls(this, parcel, i);
		}

		/**
		 * Version 1 with no ids; fields are written only after their ids are added.
		 */
		public Urls()
		{
			version = 1;
			fieldsSet = new HashSet<>();
		}

		/**
		 * Arguments after version follow ids 2 to 4: primary, type, value.
		 */
		public Urls(Set<Integer> fieldsSet, int version, boolean primary, int type, String value)
		{
			this.fieldsSet = fieldsSet;
			this.version = version;
			this.primary = primary;
			this.type = type;
			this.value = value;
		}

		/**
		 * Raw creator backing Urls.CREATOR.
		 */
		public static class UrlsCreator
			implements android.os.Parcelable.Creator
		{
            /**
             * Decodes up to four fields by id within the header bounds. Errors are printed, and
             * the record holds whatever was read.
             */
            public Urls readUrls(Parcel parcel)
            {
                HashSet<Integer> fieldsSet = new HashSet<>();
                int version = 0;
                // Defaults for absent fields: primary false, type 0, value null, version 0.
                boolean primary = false;
                int type = 0;
                String value = null;
                int end;
                try {
                    // A rejected header yields a Urls with no ids.
                    end = ParcelReader.validateObjectHeader(parcel);
                } catch(Throwable throwable) {
                    throwable.printStackTrace();
                    return new Urls(fieldsSet, version, primary, type, value);
                }
                try {
                    // One field per pass until the header's end position.
                    while(parcel.dataPosition() < end)
                    {
                        int header = ParcelReader.readHeader(parcel);
                        switch(ParcelReader.getFieldId(header))
                        {
                        case 4:
                            value = ParcelReader.readString(parcel, header);
                            fieldsSet.add(Integer.valueOf(4));
                            break;

                        case 3:
                            type = ParcelReader.readInt(parcel, header);
                            fieldsSet.add(Integer.valueOf(3));
                            break;

                        case 2:
                            primary = ParcelReader.readBoolean(parcel, header);
                            fieldsSet.add(Integer.valueOf(2));
                            break;

                        case 1:
                            version = ParcelReader.readInt(parcel, header);
                            fieldsSet.add(Integer.valueOf(1));
                            break;

                        default:
                            // Unknown ids are skipped so the known fields that follow still
                            // decode.
                            ParcelReader.skipField(parcel, header);
                            break;
                        }
                    }
                    // Report a read that went past the object's end
                    try {
                        // The position is at or past end here; an overrun is logged, and the
                        // record is kept.
                        if(parcel.dataPosition() != end)
                            throw new Throwable((new StringBuilder("Overread allowed size end=")).append(end).toString());
                    } catch(Throwable e) {
                        SdkLog.getInstance().d(e);
                    }
                } catch(Throwable throwable) {
                    // Fields read before an error stay in the result.
                    throwable.printStackTrace();
                }
                return new Urls(fieldsSet, version, primary, type, value);
            }


            @Override
            public Object createFromParcel(Parcel parcel) {
                // Framework entry point; forwards to readUrls.
                return readUrls(parcel);
            }


            @Override
            public Object[] newArray(int size) {
                // Allocates through newUrlsArray.
                return newUrlsArray(size);
            }


            /**
             * Emits present fields in id order 1 to 4. For example, ids {1, 4} write version and
             * value, and reading back gives primary false and type 0.
             */
            public static void writeUrls(Urls urls, Parcel parcel, int flag)
            {
                // Paired with finishObjectHeader after the last field.
                int start = ParcelWriter.beginObjectHeader(parcel);
                Set<Integer> set = urls.getFieldSet();
                if(set.contains(Integer.valueOf(1)))
                    ParcelWriter.writeInt(parcel, 1, urls.getVersion());
                if(set.contains(Integer.valueOf(2)))
                    ParcelWriter.writeBoolean(parcel, 2, urls.isPrimary());
                if(set.contains(Integer.valueOf(3)))
                    ParcelWriter.writeInt(parcel, 3, urls.getType());
                if(set.contains(Integer.valueOf(4)))
                    ParcelWriter.writeString(parcel, 4, urls.getValue(), true);
                ParcelWriter.finishObjectHeader(parcel, start);
            }
            /**
             * Returns an array of nulls with the requested length for newArray.
             */
            public Urls[] newUrlsArray(int size)
            {
                return new Urls[size];
            }

		}

	}

}
