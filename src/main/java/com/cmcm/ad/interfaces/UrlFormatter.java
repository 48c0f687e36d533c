package com.cmcm.ad.interfaces;

/**
 * formatUrl and parseUrl form a pair; their formats are defined by each implementation.
 */
public interface UrlFormatter {
    /**
     * 格式化url
     *
     * @param uri
     * @return
     */
  public   String formatUrl(String uri);
    /**
     *  解析url
     * @param uri
     * @return
     */
  public   String parseUrl(String uri);

  /** The slot's config JSON, as formatUrl builds it. */
  default String getConfig(String posId) {
    return formatUrl(posId);
  }

  /** The slot's report code, as parseUrl maps it. */
  default String getFuncId(String posId) {
    return parseUrl(posId);
  }
}
