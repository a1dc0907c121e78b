package l1

/** Created by the caller and handed to the builder; it has no behaviour of its own. */
class FutureSafeTrigger
