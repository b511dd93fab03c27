package unnamed

/** One gift entry handed to the host by the promotion code (type only). */
class GiftItem
