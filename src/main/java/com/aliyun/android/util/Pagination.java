/*
 * Holds one page of query results together with the marker that describes it and the query that
 * produced it, so callers can step forward or back. next and previous ask the stored query to
 * paginate from the marker's next or previous value and return the new Pagination. They return
 * null when that value is absent, and hasNext and hasPrevious test the same values.
 */
package com.aliyun.android.util;

import com.aliyun.android.oss.model.PageMarker;
import com.aliyun.android.oss.model.query.OSSQuery;

import java.util.List;

 /** 翻页实体类 
  * @param <T>
  * */
public class Pagination<T> {
     /** 翻页标识 */
     private PageMarker curMarker;
     /** 内容 */
     private List<T> contents;
     /** oss查询,分页 */
     private OSSQuery<T> query;
     
     /**
      * 构造器
      * @param curMarker
      * @param contents
      * @param query
      */
     public Pagination(final PageMarker curMarker, final List<T> contents, final OSSQuery<T> query) {
         this.curMarker = curMarker;
         this.contents = contents;
         this.query = query;
     }
     
     /**
      * 是否有上一页
      * @return
      */
     public boolean hasPrevious() {
         // curMarker must be non-null here and in every navigation method, or the call throws
         // NullPointerException.
         return curMarker.getPrevious() == null ? false : true;
     }
     
     public boolean hasNext() {
         return curMarker.getNext() == null ? false : true;
     }
     
     /**
      * 下一页
      * @return
      */
     public Pagination<T> next() {
         Pagination<T> next = null;
         if(hasNext()) {
             next = query.paginate(curMarker.getNext());
         }
         return next;
     }
     
     /**
      * 上一页
      * @return
      */
     public Pagination<T> previous() {
         Pagination<T> previous = null;
         if(hasPrevious()) {
             previous = query.paginate(curMarker.getPrevious());
         }
         return previous;
     }
     
     public PageMarker getCurMarker() {
         return curMarker;
     }
     
     public void setCurMarker(PageMarker curMarker) {
         this.curMarker = curMarker;
     }
     
     /**
      * The page size is read from the stored query on each call rather than kept here.
      */
     public Integer getMaxKeys() {
         return query.getMaxKeys();
     }
     public List<T> getContents() {
         return contents;
     }
     public void setContents(List<T> contents) {
         this.contents = contents;
     }

    public OSSQuery<T> getQuery() {
        return query;
    }

    public void setQuery(OSSQuery<T> query) {
        this.query = query;
    }
     
}
