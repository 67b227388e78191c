package se.obmevo.bucket;

/**
 * A bucket item that holds a list of bucket items.
 */
public interface IBucketListItem extends IBucketItem {
}
