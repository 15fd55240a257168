/*
 * A page of untyped rows with an extra enable flag. Loading this class registers the PageDb
 * serializer module on both shared mappers, JSON and YAML.
 */
package com.torrorex.mybatis;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.torrorex.YvanUtil;

public class PageDb extends Page<Object> {
    private boolean enable;

    static {
        YvanUtil.objectMapper.registerModule(PageDbSerializer.MODEL);
        YvanUtil.objectYamlMapper.registerModule(PageDbSerializer.MODEL);
    }

    /**
     * Only the flag is set here, and all page values keep the defaults of Page.
     */
    public PageDb(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public PageDb(int page, int size) {
        this(page, size, true);
    }

    public PageDb(int page, int size, boolean searchCount) {
        super(page, size, searchCount);
    }
}
