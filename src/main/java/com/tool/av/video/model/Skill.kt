/*
 * Holds the article list as literal data: each Skill pairs a date string and a title with a cover
 * image URL and a link. getSkillData returns a short list and getAllSkillData the full one. Both
 * functions build a new list on every call from hard-coded entries and touch no shared state. The
 * two entries in the short list are copied by hand from the start of the full list, so an edit to
 * either list has to be made in both.
 */
package com.tool.av.video.model

/**
 * The fields are positional, in the order time, title, cover, link. time holds a yyyy-MM-dd
 * string, so plain string comparison orders entries by date.
 */
data class Skill(
    var time: String,
    var title: String,
    var cover: String,
    var link: String
)

/**
 * Returns the first two entries of getAllSkillData, written out again here rather than taken from
 * that list, so the two can drift apart if only one is edited.
 */
fun getSkillData() : List<Skill> {
    /**
     * A new ArrayList is built on each call and exposed as a read-only List, so a caller gets its
     * own copy and cannot change what later calls return.
     */
    val list = ArrayList<Skill>()

    /**
     * Each argument line follows the constructor order: date, title, cover URL, then link URL.
     */
    list.add(Skill("2021-01-23", "如何引导人物呈现最自然拍摄状态", "https://app.yinxiang.com/FileSharing.action?hash=1/cac8a6a71c84dc494f9dd9dc3cbaae5f-223033", "https://app.yinxiang.com/fx/f75ef53b-e1e4-4d9c-bb43-c63bf3fd65d5"))
    list.add(Skill("2021-02-19", "摄影师如何避免作品过度后期处理", "https://app.yinxiang.com/FileSharing.action?hash=1/5a0eb38243f68dabf10f6b864e2f9d33-94223", "https://app.yinxiang.com/fx/cf03d9b4-24e6-4481-b4fd-2113bb33aafd"))

    return list
}

/**
 * Returns all 15 entries with dates in non-decreasing order, from 2021-01-23 to 2021-05-30. Any
 * new entry should keep that order if callers show the list as given.
 */
fun getAllSkillData() : List<Skill> {
    val list = ArrayList<Skill>()

    list.add(Skill("2021-01-23", "如何引导人物呈现最自然拍摄状态", "https://app.yinxiang.com/FileSharing.action?hash=1/cac8a6a71c84dc494f9dd9dc3cbaae5f-223033", "https://app.yinxiang.com/fx/f75ef53b-e1e4-4d9c-bb43-c63bf3fd65d5"))
    list.add(Skill("2021-02-19", "摄影师如何避免作品过度后期处理", "https://app.yinxiang.com/FileSharing.action?hash=1/5a0eb38243f68dabf10f6b864e2f9d33-94223", "https://app.yinxiang.com/fx/cf03d9b4-24e6-4481-b4fd-2113bb33aafd"))
    list.add(Skill("2021-02-27", "摄影初学者如何拍出好看的风景照片", "https://app.yinxiang.com/FileSharing.action?hash=1/166a266f14e54deba06d3f998c5ee218-48957", "https://app.yinxiang.com/fx/e415b338-3a82-486e-bf56-146d1fbaa842"))
    list.add(Skill("2021-03-05", "泼辣修图快速修出暖色人像效果教程", "https://app.yinxiang.com/FileSharing.action?hash=1/6776d6e48bd3137d31fc018ac7e169af-100839", "https://app.yinxiang.com/fx/567101cc-5535-4f82-9562-7eacb37f5973"))
    list.add(Skill("2021-03-07", "如何利用一道光拍出时尚大片效果照片", "https://app.yinxiang.com/FileSharing.action?hash=1/31829cbe28d89c1c8fbc70e0694637ab-246636", "https://app.yinxiang.com/fx/723dc5a4-bed3-4391-9fcb-a67599d77fcc"))
    // This entry and the next share the date 2021-03-15, so the date alone does not tell entries
    // apart.
    list.add(Skill("2021-03-15", "PS色彩基础教程：理解Photoshop三色原理", "https://app.yinxiang.com/FileSharing.action?hash=1/eb495270281b362f5bc65f90a90a683e-20467", "https://app.yinxiang.com/fx/76d41bd1-0dd6-4fe0-8c0f-f28ff6c169d6"))
    list.add(Skill("2021-03-15", "人物修图，使用PS古风人物照片后期精细修图教程", "https://app.yinxiang.com/FileSharing.action?hash=1/34a3cec9b35dbd0812f5b848d3fb2951-381116", "https://app.yinxiang.com/fx/8fde665f-dc04-45b9-ae18-524377a739e1"))
    list.add(Skill("2021-03-20", "水晶字，Photoshop制作漂亮透明水晶质感文字", "https://app.yinxiang.com/FileSharing.action?hash=1/e19bfa3adca5a35596882934fcacfd61-50287", "https://app.yinxiang.com/fx/c3c5c759-fd45-44b0-ab2c-918022502154"))
    list.add(Skill("2021-04-03", "海报设计欣赏：精挑细选的NASA最新海报设计赏析", "https://app.yinxiang.com/FileSharing.action?hash=1/b6445239b64737bc1c4f04c9563afa07-214244", "https://app.yinxiang.com/fx/0efb07e9-3ae8-4997-b34c-93051491096d"))
    list.add(Skill("2021-04-09", "插画欣赏：中国风潮流商业插画图片案例", "https://app.yinxiang.com/FileSharing.action?hash=1/2d9bedfab7316218f2dbd0b4aa8ff354-442363", "https://app.yinxiang.com/fx/95496947-46b1-47a5-bad0-7ea296e2979c"))
    list.add(Skill("2021-04-19", "50个国外网页设计创意着陆页设计作品欣赏", "https://app.yinxiang.com/FileSharing.action?hash=1/05464693268fd1a5c3f82dc7c27c7467-75662", "https://app.yinxiang.com/fx/eb6804e7-4bd6-4d8b-bbb0-5b06db39fc15"))
    list.add(Skill("2021-04-29", "非常优秀的一组VARKA啤酒时尚包装设计欣赏", "https://app.yinxiang.com/FileSharing.action?hash=1/2e1464b01f8335a7efd4a9516069f051-182710", "https://app.yinxiang.com/fx/d1021828-ef78-4726-a81c-72bb66360afc"))
    list.add(Skill("2021-05-03", "通道抠图，使用PS通道抠出背景较简单的人物照片", "https://app.yinxiang.com/FileSharing.action?hash=1/8982190cb2de432d2ccad9b7a568c66b-155559", "https://app.yinxiang.com/fx/c2db0556-aae8-4617-8061-04c91927083c"))
    list.add(Skill("2021-05-12", "插画图片，Illustrator扁平风噪点质感郊游插画图片AI教程", "https://app.yinxiang.com/FileSharing.action?hash=1/638c1007223adb8154f8f02349b9f4bb-815332", "https://app.yinxiang.com/fx/298603a2-718d-4a16-9636-f43928db1635"))
    list.add(Skill("2021-05-30", "人像修图，PS打造质感皮肤的美女人像修图教程", "https://app.yinxiang.com/FileSharing.action?hash=1/c8e51c051d06889397cd89e01d83bbe3-391331", "https://app.yinxiang.com/fx/7924e3d9-4068-4b8e-a735-9da3286360bc"))

    // The list reaches the caller in insertion order, so entries appear exactly in the order they
    // were added above.
    return list
}
