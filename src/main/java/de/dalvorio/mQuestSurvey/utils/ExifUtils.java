/*
 * Reads, copies and interprets Exif metadata of image files through Android's ExifInterface,
 * opening the file by path on every call. getExifData returns a file's metadata. writeExifData
 * copies each non-empty attribute named in the private EXIF_TAG enum into another file and saves
 * it. getRotationFromExif turns the orientation read by getExifOrientation into degrees.
 * getExifData and writeExifData catch every Throwable and only log it, while getExifOrientation
 * catches only IOException and falls back to 0.
 */
package de.dalvorio.mQuestSurvey.utils;

import android.media.ExifInterface;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.io.IOException;

/**
 * A (very small) utility class for using Exif data from image files.
 */
public class ExifUtils {

    /**
     * Shared static logger, obtained from the factory once at class load; both catch-all handlers
     * report here together with the file path.
     */
    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
            .getLoggingAdaptor(ExifUtils.class.getName());

    /**
     * Returns the Exif data attached to the given image.
     *
     * @return the Exif data, or null if it could not be read
     */
    public static ExifInterface getExifData(final String imageFilePath) {
        // Stays null when the constructor throws, so callers get null instead of an exception and
        // must check for it before use.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imageFilePath);
        } catch (final Throwable t) {
            log.error("Error accessing the exif attributes of: " + imageFilePath, t);
        }
        return exif;
    }

    /**
     * Writes the given Exif data into the given image.
     */
    public static void writeExifData(final ExifInterface exifData, final String imageFilePath) {
        try {
            final ExifInterface exif = new ExifInterface(imageFilePath);
            // Walks every EXIF_TAG constant in declaration order; some constants share one tag
            // name (FNumber and ISOSpeedRatings each appear twice), so those attributes are set
            // twice with the same value.
            for (final EXIF_TAG tag : EXIF_TAG.values()) {
                final String attr = tag.getExifTag();
                final String value = exifData.getAttribute(attr);
                // Attributes that are missing or empty in the source are skipped, so the target
                // keeps whatever value it already had for that tag instead of being cleared.
                if (value != null && value.length() > 0) {
                    exif.setAttribute(attr, value);
                }
            }
            // The file is written only by this call; if any step before it throws, none of the
            // copied attributes reach the image.
            exif.saveAttributes();
        } catch (final Throwable t) {
            // Catching Throwable means a null exifData, an unreadable file or a failed save are
            // all logged and swallowed, and the caller gets no signal that copying failed.
            log.error("Could not write exif attributes for file: " + imageFilePath, t);
        }
    }

    /**
     * Converts a file's Exif orientation into a clockwise rotation in degrees. Only the three
     * pure-rotation codes are mapped: 3 gives 180, 6 gives 90 and 8 gives 270. Code 1, the
     * mirrored codes 2, 4, 5 and 7, and the 0 fallback for unreadable files all give 0.
     */
    public static int getRotationFromExif(final String imageFilePath) {
        final int orientation = getExifOrientation(imageFilePath);
        int rotation = 0;
        switch (orientation) {
            case 3:
                rotation = 180;
                break;
            case 6:
                rotation = 90;
                break;
            case 8:
                rotation = 270;
                break;
        }
        return rotation;
    }

    /**
     * Returns the exif rotation value (if any) for an image file
     */
    public static int getExifOrientation(final String imageFileName) {
        // Returned when the file cannot be read; 0 is ExifInterface's undefined orientation, which
        // getRotationFromExif maps to no rotation.
        int orientation = 0;
        try {
            final ExifInterface exif = new ExifInterface(imageFileName);
            // The same 0 comes back when the file is readable but has no orientation tag. Only
            // IOException is caught here, so other exceptions from the constructor reach the
            // caller.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (final IOException e) {
            // no orientation info available --> return 0
        }
        return orientation;
    }

    /**
     * This Enumeration contains all the useful Exif tags that can be used for adding information
     * to an image file.
     */
    private enum EXIF_TAG {
        /**
         * Each constant holds the attribute name that writeExifData passes to getAttribute and
         * setAttribute; only tags listed here are copied, so adding a constant is how another
         * attribute gets carried over.
         */
        TAG_APERTURE("FNumber"),
        TAG_APERTURE_VALUE("ApertureValue"), TAG_ARTIST("Artist"), TAG_BITS_PER_SAMPLE(
                "BitsPerSample"), TAG_BRIGHTNESS_VALUE("BrightnessValue"), TAG_CFA_PATTERN(
                "CFAPattern"), TAG_COLOR_SPACE("ColorSpace"), TAG_COMPONENTS_CONFIGURATION(
                "ComponentsConfiguration"), TAG_COMPRESSED_BITS_PER_PIXEL(
                "CompressedBitsPerPixel"), TAG_COMPRESSION("Compression"), TAG_CONTRAST(
                "Contrast"), TAG_COPYRIGHT("Copyright"), TAG_CUSTOM_RENDERED(
                "TAG_CUSTOM_RENDERED"), TAG_DATETIME("DateTime"), TAG_DATETIME_DIGITIZED(
                "DateTimeDigitized"), TAG_DATETIME_ORIGINAL("DateTimeOriginal"), TAG_DEVICE_SETTING_DESCRIPTION(
                "DeviceSettingDescription"), TAG_DIGITAL_ZOOM_RATIO("DigitalZoomRatio"), TAG_EXIF_VERSION(
                "ExifVersion"), TAG_EXPOSURE_BIAS_VALUE("ExposureBiasValue"), TAG_EXPOSURE_INDEX(
                "ExposureIndex"), TAG_EXPOSURE_MODE("ExposureMode"), TAG_EXPOSURE_PROGRAM(
                "ExposureProgram"), TAG_EXPOSURE_TIME("ExposureTime"), TAG_FILE_SOURCE(
                "FileSource"), TAG_FLASH("Flash"), TAG_FLASHPIX_VERSION("FlashpixVersion"), TAG_FLASH_ENERGY(
                "FlashEnergy"), TAG_FOCAL_LENGTH("FocalLength"), TAG_FOCAL_LENGTH_IN_35MM_FILM(
                "FocalLengthIn35mmFilm"), TAG_FOCAL_PLANE_RESOLUTION_UNIT(
                "FocalPlaneResolutionUnit"), TAG_FOCAL_PLANE_X_RESOLUTION(
                "FocalPlaneXResolution"), TAG_FOCAL_PLANE_Y_RESOLUTION("FocalPlaneYResolution"), TAG_F_NUMBER(
                "FNumber"), TAG_GAIN_CONTROL("GainControl"), TAG_GPS_ALTITUDE("GPSAltitude"), TAG_GPS_ALTITUDE_REF(
                "GPSAltitudeRef"), TAG_GPS_AREA_INFORMATION("GPSAreaInformation"), TAG_GPS_DATESTAMP(
                "GPSDateStamp"), TAG_GPS_DEST_BEARING("GPSDestBearing"), TAG_GPS_DEST_BEARING_REF(
                "GPSDestBearingRef"), TAG_GPS_DEST_DISTANCE("GPSDestDistance"), TAG_GPS_DEST_DISTANCE_REF(
                "GPSDestDistanceRef"), TAG_GPS_DEST_LATITUDE("GPSDestLatitude"), TAG_GPS_DEST_LATITUDE_REF(
                "GPSDestLatitudeRef"), TAG_GPS_DEST_LONGITUDE("GPSDestLongitude"), TAG_GPS_DEST_LONGITUDE_REF(
                "GPSDestLongitudeRef"), TAG_GPS_DIFFERENTIAL("GPSDifferential"), TAG_GPS_DOP("GPSDOP"), TAG_GPS_IMG_DIRECTION(
                "GPSImgDirection"), TAG_GPS_IMG_DIRECTION_REF("GPSImgDirectionRef"), TAG_GPS_LATITUDE(
                "GPSLatitude"), TAG_GPS_LATITUDE_REF("GPSLatitudeRef"), TAG_GPS_LONGITUDE(
                "GPSLongitude"), TAG_GPS_LONGITUDE_REF("GPSLongitudeRef"), TAG_GPS_MAP_DATUM(
                "GPSMapDatum"), TAG_GPS_MEASURE_MODE("GPSMeasureMode"), TAG_GPS_PROCESSING_METHOD(
                "GPSProcessingMethod"), TAG_GPS_SATELLITES("GPSSatellites"), TAG_GPS_SPEED(
                "GPSSpeed"), TAG_GPS_SPEED_REF("GPSSpeedRef"), TAG_GPS_STATUS("GPSStatus"), TAG_GPS_TIMESTAMP(
                "GPSTimeStamp"), TAG_GPS_TRACK("GPSTrack"), TAG_GPS_TRACK_REF("GPSTrackRef"), TAG_GPS_VERSION_ID(
                "GPSVersionID"), TAG_IMAGE_DESCRIPTION("ImageDescription"), TAG_IMAGE_LENGTH(
                "ImageLength"), TAG_IMAGE_UNIQUE_ID("ImageUniqueID"), TAG_IMAGE_WIDTH(
                "ImageWidth"), TAG_INTEROPERABILITY_INDEX("InteroperabilityIndex"), TAG_ISO(
                "ISOSpeedRatings"), TAG_ISO_SPEED_RATINGS("ISOSpeedRatings"), TAG_JPEG_INTERCHANGE_FORMAT(
                "JPEGInterchangeFormat"), TAG_JPEG_INTERCHANGE_FORMAT_LENGTH(
                "JPEGInterchangeFormatLength"), TAG_LIGHT_SOURCE("LightSource"), TAG_MAKE(
                "Make"), TAG_MAKER_NOTE("MakerNote"), TAG_MAX_APERTURE_VALUE(
                "MaxApertureValue"), TAG_METERING_MODE("MeteringMode"), TAG_MODEL("Model"), TAG_OECF(
                "OECF"), TAG_ORIENTATION("Orientation"), TAG_PHOTOMETRIC_INTERPRETATION(
                "PhotometricInterpretation"), TAG_PIXEL_X_DIMENSION("PixelXDimension"), TAG_PIXEL_Y_DIMENSION(
                "PixelYDimension"), TAG_PLANAR_CONFIGURATION("PlanarConfiguration"), TAG_PRIMARY_CHROMATICITIES(
                "PrimaryChromaticities"), TAG_REFERENCE_BLACK_WHITE("ReferenceBlackWhite"), TAG_RELATED_SOUND_FILE(
                "RelatedSoundFile"), TAG_RESOLUTION_UNIT("ResolutionUnit"), TAG_ROWS_PER_STRIP(
                "RowsPerStrip"), TAG_SAMPLES_PER_PIXEL("SamplesPerPixel"), TAG_SATURATION(
                "Saturation"), TAG_SCENE_CAPTURE_TYPE("SceneCaptureType"), TAG_SCENE_TYPE(
                "SceneType"), TAG_SENSING_METHOD("SensingMethod"), TAG_SHARPNESS("Sharpness"), TAG_SHUTTER_SPEED_VALUE(
                "ShutterSpeedValue"), TAG_SOFTWARE("Software"), TAG_SPATIAL_FREQUENCY_RESPONSE(
                "SpatialFrequencyResponse"), TAG_SPECTRAL_SENSITIVITY("SpectralSensitivity"), TAG_STRIP_BYTE_COUNTS(
                "StripByteCounts"), TAG_STRIP_OFFSETS("StripOffsets"), TAG_SUBJECT_AREA(
                "SubjectArea"), TAG_SUBJECT_DISTANCE("SubjectDistance"), TAG_SUBJECT_DISTANCE_RANGE(
                "SubjectDistanceRange"), TAG_SUBJECT_LOCATION("SubjectLocation"), TAG_SUBSEC_TIME(
                "SubSecTime"), TAG_SUBSEC_TIME_DIG("SubSecTimeDigitized"), TAG_SUBSEC_TIME_DIGITIZED(
                "SubSecTimeDigitized"), TAG_SUBSEC_TIME_ORIG("SubSecTimeOriginal"), TAG_SUBSEC_TIME_ORIGINAL(
                "SubSecTimeOriginal"), TAG_THUMBNAIL_IMAGE_WIDTH("ThumbnailImageWidth"), TAG_TRANSFER_FUNCTION(
                "TransferFunction"), TAG_USER_COMMENT("UserComment"), TAG_WHITE_BALANCE(
                "WhiteBalance"), TAG_WHITE_POINT("WhitePoint"), TAG_X_RESOLUTION("XResolution"), TAG_Y_CB_CR_COEFFICIENTS(
                "YCbCrCoefficients"), TAG_Y_CB_CR_POSITIONING("YCbCrPositioning"), TAG_Y_CB_CR_SUB_SAMPLING(
                "YCbCrSubSampling"), TAG_Y_RESOLUTION("YResolution");

        /** Exif tag name. */
        private final String exifTag;

        /**
         * Creates a new instance.
         * 
         * @param exifTagName
         *            the name of the Exif-Tag.
         */
        EXIF_TAG(final String exifTagName) {
            // Stored verbatim and not checked against ExifInterface's known tag names.
            exifTag = exifTagName;
        }

        /**
         * @return the name of the Exif-Tag
         */
        public String getExifTag() {
            return exifTag;
        }

    }
}
